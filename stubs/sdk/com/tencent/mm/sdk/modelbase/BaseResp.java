/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: WeChat's answer to a
 * request, as IWXAPI.handleIntent decodes it.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    /**
     * The kind of request answered (5 is a payment).
     */
    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_SENT_FAILED = -3;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
