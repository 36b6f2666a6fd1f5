/*
 * Holds the WeChat, Weibo and QQ share SDK app keys as constants.
 */
package com.selvetix.htkjtrip.share;

public class Config {
	public static final String WeChatKey="YOUR_WECHAT_APP_ID";
	public static final String WeiboKey="YOUR_WEIBO_APP_KEY";
	public static final String QQKey="YOUR_QQ_APP_ID";
}
