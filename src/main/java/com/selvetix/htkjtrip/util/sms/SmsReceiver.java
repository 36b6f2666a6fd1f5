package com.selvetix.htkjtrip.util.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Message;
import android.telephony.SmsMessage;

import com.selvetix.htkjtrip.leoma.MessageHandler;
import com.selvetix.htkjtrip.model.handler.Business;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * A broadcast receiver who listens for incoming SMS
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            BaseBundle bundle = intent.getExtras();
            SmsMessage smsMessage ;
            if (bundle != null) {
                //pdus存放的就是短信数据,一个Object数组，数组大小是短信内容过长进行拆分的数量
                Object[] pdus = (Object[]) bundle.get("pdus");
                Message.obtain();
                for (Object pdu : pdus) {
                    smsMessage = SmsMessage.createFromPdu((byte []) pdu);
                    //获取信息内容
                    String body = smsMessage.getDisplayMessageBody();
                    //获取发送者地址
                    smsMessage.getOriginatingAddress();
                    Map<String, MessageHandler> smsHandlers = Business.smsHandlers;
                    // Business.onSmsEvent hands the page the code read from the text.
                    String code = SmsCodeReader.extractCode(body);
                    if (code != null && !smsHandlers.isEmpty()) {
                        String mapId = smsHandlers.keySet().iterator().next();
                        EventBus.getDefault().post(new SmsEventMessage(code, mapId));
                    }
                }
            }
        }
    }
}
