/*
 * Receives WeChat SDK callbacks in an Activity, routes each response by type, and finishes once it
 * is handled. Both onCreate and onNewIntent hand the current Intent to the WeChat singleton, which
 * calls back onReq or onResp on this object. Responses of type 5 become WxPayResultEvent posts on
 * the default EventBus. All other responses take the share path, which reports through the static
 * listener and an optional toast. The three static fields are process-wide state that callers set
 * before a share and that the share path reads.
 */
package com.selvetix.htkjtrip.share.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.share.R;
import com.selvetix.htkjtrip.share.ShareManager;
import com.selvetix.htkjtrip.share.ShareResult;
import com.selvetix.htkjtrip.share.ShareType;
import com.selvetix.htkjtrip.share.util.ShareUtil;
import com.selvetix.htkjtrip.share.wechat.WeChatApi;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Passed unchanged to the listener with every share result.
     */
    public static ShareType shareTypeEnum;
    public static ShareManager.CTShareResultListener mShareResultListener;  //必须在外部装载，否则此处回调无法正常处理
    public static boolean isShowResultToast;  //是否显示toast

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WeChatApi.generate().handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new Intent keeps getIntent() consistent with the Intent being handled.
        setIntent(intent);
        WeChatApi.generate().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        CorpLog.e("WXBaseEntryActivity", "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        CorpLog.e("WXBaseEntryActivity", "onResp():resp.getType()=" + resp.getType());
        //weixin支付
        if (resp.getType() == 5) {
            handlePayResult(resp);
        }
        //weixin分享
        else {
            handleShareResult(resp);
        }
        // finish runs after either path, so the Activity closes even when the error code matched
        // no case.
        finish();
    }

    private void handlePayResult(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:

                // Success is posted as 0 and cancel keeps the SDK's cancel code. Every other code
                // becomes -1, so subscribers cannot tell kinds of failure apart.
                EventBus.getDefault().post(new WxPayResultEvent(0, "支付成功"));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:

                EventBus.getDefault().post(new WxPayResultEvent(BaseResp.ErrCode.ERR_USER_CANCEL, "取消支付"));
                break;
            default:
                EventBus.getDefault().post(new WxPayResultEvent(-1, "支付失败"));
                break;
        }
    }

    private void handleShareResult(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // A null listener skips the callback, and the toast still depends only on
                // isShowResultToast.
                if (mShareResultListener != null) mShareResultListener.onShareResultBlock(ShareResult.CTShareResultSuccess, shareTypeEnum, getString(R.string.share_sdk_success));
                if (isShowResultToast)
                    ShareUtil.showToast(this, getString(R.string.share_sdk_success));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (mShareResultListener != null) mShareResultListener.onShareResultBlock(ShareResult.CTShareResultCancel, shareTypeEnum, getString(R.string.share_sdk_cancel));
                if (isShowResultToast)
                    ShareUtil.showToast(this, getString(R.string.share_sdk_cancel));
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // Auth denial and send failure both report Fail with the SDK's errStr as the
                // message, which can differ from the toast text.
                if (mShareResultListener != null) mShareResultListener.onShareResultBlock(ShareResult.CTShareResultFail, shareTypeEnum, resp.errStr);
                if (isShowResultToast)
                    ShareUtil.showToast(this, "auth denied");
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                if (mShareResultListener != null) mShareResultListener.onShareResultBlock(ShareResult.CTShareResultFail, shareTypeEnum, resp.errStr);
                if (isShowResultToast)
                    ShareUtil.showToast(this, getString(R.string.share_sdk_failure));
                break;
            // Any other code reaches neither the listener nor a toast, so the caller gets no
            // result for it.
            default:
                break;
        }
    }
}
