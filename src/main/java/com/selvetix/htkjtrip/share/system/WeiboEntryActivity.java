/*
 * Starts a Weibo share from intent extras and turns the SDK's response into a listener callback.
 * onCreate reads title, content, page URL, image URL and a bitmap. When the static listener is
 * set, shareToWeibo builds a ShareModel and hands it to WeiboApi. The response returns as a new
 * intent to this instance through onNewIntent, which lets the Weibo API call onResponse;
 * onResponse maps the error code to a share result, shows a toast and finishes. The listener is
 * used without null checks after onCreate, so it has to stay set until the activity finishes.
 */
package com.selvetix.htkjtrip.share.system;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.selvetix.htkjtrip.corpfoundation.base.MyContextWrapper;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareModel;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.selvetix.htkjtrip.share.weibo.WeiboApi;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * 系统分享到微博的入口Activity
 *
 * @ClassName WeiboEntryActivity
 */
public class WeiboEntryActivity extends Activity implements IWeiboHandler.Response {

    public final static String KEY_TITLE = "weiboo_share_title";
    public final static String KEY_CONTENT = "weiboo_share_content";
    public final static String KEY_WEBPAGE_URL = "weiboo_share_webpage_url";
    public final static String KEY_IMAGE_URL = "weiboo_share_image_url";
    public final static String KEY_IMAGE_BITMAP = "weiboo_share_image_bitmap";
    public final static String KEY_SHOW_RESULT_TOAST = "weiboo_show_result_toast";

    /**
     * Static and assigned by the caller before launch; a null listener means onCreate starts no
     * share.
     */
    public static ShareManager.CTShareResultListener shareResultListener;
    public static ShareType shareTypeEnum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();

        String title = intent.getStringExtra(KEY_TITLE);
        String content = intent.getStringExtra(KEY_CONTENT);
        String webPageUrl = intent.getStringExtra(KEY_WEBPAGE_URL);
        String imgUrl = intent.getStringExtra(KEY_IMAGE_URL);
        Bitmap bitmap = intent.getParcelableExtra(KEY_IMAGE_BITMAP);

        if (shareResultListener != null) {
            this.shareToWeibo(imgUrl, webPageUrl, content, title, bitmap);
        }
    }

    private void shareToWeibo(String imageUrl, String pageUrl, String content, String title, Bitmap bitmap) {
        ShareModel model = new ShareModel(title, content, pageUrl, bitmap);
        model.setImageUrl(imageUrl);
        // SDK exceptions are printed, reported as a failure and the activity is finished.
        try {
            // Nothing is returned from this call; the outcome is expected later through
            // onNewIntent.
            WeiboApi.generate(this).shareToWeibo(model);
        } catch (Exception ex) {
            ex.printStackTrace();
            shareResultListener.onShareResultBlock(ShareResult.CTShareResultFail, shareTypeEnum,
                    MyContextWrapper.getContextWrapper().getResources().getString(R.string.share_sdk_failure));
            this.finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The no-argument generate is used here, and this activity is passed as the response
        // handler, so onResponse runs on this instance.
        WeiboApi.generate().handleResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse response) {
        // 0: success, 1: cancel, 2: failure
        switch (response.errCode) {
            case 0:
                shareResultListener.onShareResultBlock(ShareResult.CTShareResultSuccess, shareTypeEnum,
                        MyContextWrapper.getContextWrapper().getResources().getString(R.string.share_sdk_success));
                ShareUtil.showToast(this, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_success));
                break;
            case 1:
                shareResultListener.onShareResultBlock(ShareResult.CTShareResultCancel, shareTypeEnum,
                        MyContextWrapper.getContextWrapper().getResources().getString(R.string.share_sdk_cancel));
                ShareUtil.showToast(this, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_cancel));
                break;
            case 2:
                // A failure passes the SDK's errMsg to the listener but toasts the generic failure
                // string.
                shareResultListener.onShareResultBlock(ShareResult.CTShareResultFail,
                        shareTypeEnum, response.errMsg);
                ShareUtil.showToast(this, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_failure));
                break;
            // Unrecognised codes report nothing and show no toast, yet still fall through to
            // finish.
            default:
                break;
        }

        this.finish();
    }
}
