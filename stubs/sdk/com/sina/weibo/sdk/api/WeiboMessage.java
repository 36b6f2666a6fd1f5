/*
 * Stand-in for the old Weibo SDK's com.sina.weibo.sdk.api.WeiboMessage: the message shared.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
