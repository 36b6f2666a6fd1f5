/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI: the app's handle on WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean registerApp(String appId);

    boolean openWXApp();

    boolean sendReq(BaseReq req);

    /**
     * Decodes an answer from WeChat and tells the handler. False when the Intent holds none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
