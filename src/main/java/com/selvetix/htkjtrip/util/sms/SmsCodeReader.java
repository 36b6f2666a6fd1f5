package com.selvetix.htkjtrip.util.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 简易短信验证码读取器
 * 使用 BroadcastReceiver 监听新短信
 */
public class SmsCodeReader {

    private static final String TAG = "SmsCodeReader";

    // 验证码正则：支持 4-8 位数字
    private static final Pattern CODE_PATTERN = Pattern.compile(
            "(\\d{4,8})"
    );

    // 验证码关键词正则：验证码：、验证码:、校验码：、code: 等
    private static final Pattern VERIFY_PATTERN = Pattern.compile(
            "(?:验证码|校验码|动态码|安全码|确认码|code|Code|CODE)[:：\\s]*(\\d{4,8})"
    );

    private final Context context;
    private final Handler mainHandler;
    private BroadcastReceiver smsReceiver;
    private SmsCodeCallback callback;
    private boolean isListening = false;

    /**
     * 验证码回调接口
     */
    public interface SmsCodeCallback {
        void onSmsCodeReceived(String code, String fullMessage);
        void onError(String error);
    }

    public SmsCodeReader(Context context) {
        this.context = context.getApplicationContext();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 从短信内容中提取验证码
     */
    public static String extractCode(String smsBody) {
        if (TextUtils.isEmpty(smsBody)) {
            return null;
        }

        // 优先匹配带关键词的验证码（如：验证码：123456）
        Matcher verifyMatcher = VERIFY_PATTERN.matcher(smsBody);
        if (verifyMatcher.find()) {
            return verifyMatcher.group(1);
        }

        // 降级匹配纯数字验证码
        Matcher codeMatcher = CODE_PATTERN.matcher(smsBody);
        if (codeMatcher.find()) {
            return codeMatcher.group(1);
        }

        return null;
    }

    /**
     * 从 PDU 数据中提取短信内容和验证码
     */
    public static String extractCodeFromPdu(byte[] pdu, String format) {
        try {
            SmsMessage smsMessage;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                smsMessage = SmsMessage.createFromPdu(pdu, format);
            } else {
                smsMessage = SmsMessage.createFromPdu(pdu);
            }

            String messageBody = smsMessage.getDisplayMessageBody();
            return extractCode(messageBody);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 是否正在监听
     */
    public boolean isListening() {
        return isListening;
    }

    /**
     * 开始监听短信
     *
     * @param callback 验证码回调
     */
    public void startListening(SmsCodeCallback callback) {
        this.callback = callback;

        if (isListening) {
            return;
        }

        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!"android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
                    return;
                }

                BaseBundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }

                Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus == null) {
                    return;
                }

                String format = bundle.getString("format");
                StringBuilder fullMessage = new StringBuilder();

                for (Object pdu : pdus) {
                    SmsMessage smsMessage;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        smsMessage = SmsMessage.createFromPdu((byte[]) pdu, format);
                    } else {
                        smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                    }
                    fullMessage.append(smsMessage.getDisplayMessageBody());
                }

                String messageBody = fullMessage.toString();
                new StringBuilder().append("收到短信: ").append(messageBody);

                String code = extractCode(messageBody);
                if (code != null && callback != null) {
                    mainHandler.post(() -> callback.onSmsCodeReceived(code, messageBody));
                }
            }
        };

        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        context.registerReceiver(smsReceiver, filter);
        isListening = true;
    }

    /**
     * 停止监听
     */
    public void stopListening() {
        if (smsReceiver != null) {
            try {
                context.unregisterReceiver(smsReceiver);
            } catch (Exception ignored) {
            }
            smsReceiver = null;
        }
        isListening = false;
        callback = null;
    }
}
