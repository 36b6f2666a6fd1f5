package com.selvetix.htkjtrip.util.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.selvetix.htkjtrip.corpfoundation.logger.LogUtils;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * SMS Retriever 广播接收器
 * 接收 Google Play Services 传递的短信内容
 */
public class SmsRetrieverReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsRetriever";

    /**
     * 验证码回调接口
     */
    public interface OtpCallback {
        void onCodeReceived(String otp, String message);
        void onTimeout();
        void onError(String error);
    }

    private OtpCallback callback;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }

        BaseBundle extras = intent.getExtras();
        if (extras == null) {
            LogUtils.logE(TAG, "extras is null");
            return;
        }

        // 添加空安全处理
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status != null) {
            LogUtils.logE(TAG, "statusCode=" + status.getStatusCode());
        } else {
            LogUtils.logE(TAG, "status is null");
            return;
        }
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                // 短信获取成功
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                LogUtils.logE(TAG, "收到短信");

                String code = SmsCodeReader.extractCode(message);
                LogUtils.logE(TAG, "提取验证码: " + (code != null));
                if (code != null && callback != null) {
                    callback.onCodeReceived(code, message);
                } else if (callback != null) {
                    callback.onError("未能从短信中提取验证码");
                }
                break;
            case CommonStatusCodes.TIMEOUT:
                LogUtils.logE(TAG, "SMS Retriever 超时(5分钟)");
                // 超时走单独的回调，不触发 onError
                if (callback != null) {
                    callback.onTimeout();
                }
                break;
            default:
                // 处理未知状态码
                LogUtils.logE(TAG, "未知状态: " + status.getStatusCode());
                if (callback != null) {
                    callback.onError("未知状态: " + status.getStatusCode());
                }
                break;
        }
    }

    public void setCallback(OtpCallback callback) {
        this.callback = callback;
    }
}
