/*
 * Forwards a share request from intent extras to QQ. onCreate reads title, content, page URL,
 * image URL and a bitmap, and only when the static listener is set does shareToQQ pack them into a
 * ShareModel for QQApi. Because this activity is the IUiListener, the Tencent SDK's outcome
 * arrives in onComplete, onCancel or onError. Each of these reports to the listener and shows a
 * toast. onActivityResult feeds the returned data to the Tencent SDK, which can trigger those
 * callbacks, and then finishes.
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
import com.selvetix.htkjtrip.share.qq.QQApi;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 系统分享到QQ的入口Activity
 *
 * @ClassName QQEntryActivity
 */
public class QQEntryActivity extends Activity implements IUiListener {

    public final static String KEY_TITLE = "qq_share_title";
    public final static String KEY_CONTENT = "qq_share_content";
    public final static String KEY_WEBPAGE_URL = "qq_share_webpage_url";
    public final static String KEY_IMAGE_URL = "qq_share_image_url";
    public final static String KEY_IMAGE_BITMAP = "qq_share_image_bitmap";
    public final static String KEY_SHOW_RESULT_TOAST = "qq_show_result_toast";

    /**
     * Static, so the caller sets it before starting the activity; when it is null, onCreate starts
     * no share.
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
            this.shareToQQ(imgUrl, webPageUrl, content, title, bitmap);
        }
    }

    private void shareToQQ(String imageUrl, String pageUrl, String content, String title, Bitmap bitmap) {
        ShareModel model = new ShareModel(title, content, pageUrl, bitmap);
        model.setImageUrl(imageUrl);
        // The outcome does not come back from this call; it is routed through onActivityResult
        // below.
        QQApi.generate(this).shareToQQ(model);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing this activity as the listener lets the SDK invoke onComplete, onCancel or
        // onError before the activity finishes.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
        if (requestCode == 10100) {
            // For these result codes the data is also parsed with handleResultData, again with
            // this activity as the listener.
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, this);
            }
        }
        // Finishes after every result, whatever the request or result code.
        this.finish();
    }

    @Override
    public void onComplete(Object response) {
        // The toast here always shows; no toast flag is read in this class.
        if (null != shareResultListener) shareResultListener.onShareResultBlock(ShareResult.CTShareResultSuccess,
                shareTypeEnum, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_success));
        ShareUtil.showToast(this, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_success));
    }

    @Override
    public void onCancel() {
        if (null != shareResultListener) shareResultListener.onShareResultBlock(ShareResult.CTShareResultCancel,
                shareTypeEnum, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_cancel));
        ShareUtil.showToast(this, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_cancel));
    }

    @Override
    public void onError(UiError uiError) {
        // The listener receives the SDK's own error message, while the toast uses the generic
        // failure string.
        if (null != shareResultListener) shareResultListener.onShareResultBlock(ShareResult.CTShareResultFail,
                shareTypeEnum, uiError.errorMessage);
        ShareUtil.showToast(this, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_failure));
    }
}
