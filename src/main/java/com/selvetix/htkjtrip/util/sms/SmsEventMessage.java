package com.selvetix.htkjtrip.util.sms;

public class SmsEventMessage {

    private String content;

    private String callbackId;

    public SmsEventMessage(String text, String id) {
        content = text;
        callbackId = id;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public String getContent() {
        return content;
    }
}
