/*
 * Stand-in for the old Weibo SDK's com.sina.weibo.sdk.api.WebpageObject: a shared web page; the
 * thumbnail is kept as PNG bytes.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {
    public String title;
    public String description;
    public String actionUrl;
    public String identify;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        thumbData = toPng(bitmap);
    }
}
