/*
 * Stand-in for the WeCom SDK's com.tencent.wework.api.IWWAPI: the app's handle on WeCom.
 */
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {
    boolean isWWAppInstalled();

    boolean isWWAppSupportAPI();

    boolean registerApp(String schema);

    boolean openWWApp();

    boolean sendMessage(BaseMessage message);
}
