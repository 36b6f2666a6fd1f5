/*
 * Stand-in for the old Weibo SDK's com.sina.weibo.sdk.api.ImageObject: a shared image, kept as PNG
 * bytes.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        imageData = toPng(bitmap);
    }
}
