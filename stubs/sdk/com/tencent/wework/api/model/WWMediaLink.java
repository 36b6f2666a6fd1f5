/*
 * Stand-in for the WeCom SDK's com.tencent.wework.api.model.WWMediaLink: a shared link.
 */
package com.tencent.wework.api.model;

public class WWMediaLink extends BaseMessage {
    public String thumbUrl;
    public String webpageUrl;
    public String title;
    public String description;
}
