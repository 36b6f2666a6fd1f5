/*
 * Carries a WeChat pay outcome code and message to EventBus subscribers.
 */
package com.selvetix.htkjtrip.share.wxapi;

public class WxPayResultEvent {
    public int errCode;
    public String errMsg;
    public WxPayResultEvent(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }
}
