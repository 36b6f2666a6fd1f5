/*
 * Stand-in for the WeCom SDK's com.tencent.wework.api.model.BaseMessage: what every message to WeCom
 * says about the sending app.
 */
package com.tencent.wework.api.model;

public abstract class BaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
}
