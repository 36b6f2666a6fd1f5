/*
 * Stand-in for the old Weibo SDK's com.sina.weibo.sdk.api.share.BaseResponse: Weibo's answer
 * (errCode 0 success, 1 cancel, 2 failure), as IWeiboShareAPI.handleWeiboResponse decodes it.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
