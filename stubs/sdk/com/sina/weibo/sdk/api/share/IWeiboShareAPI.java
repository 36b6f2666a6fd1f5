/*
 * Stand-in for the old Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI: the app's handle on
 * Weibo.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    boolean registerApp();

    boolean launchWeibo();

    boolean sendRequest(BaseRequest request);

    /**
     * Decodes an answer from Weibo and tells the handler. False when the Intent holds none.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
