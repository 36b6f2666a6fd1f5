/*
 * Stand-in for the WeCom SDK's com.tencent.wework.api.model.WWMediaImage: a shared image, kept as
 * PNG bytes.
 */
package com.tencent.wework.api.model;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WWMediaImage extends BaseMessage {
    public String fileName;
    public byte[] imageData;

    public WWMediaImage(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            imageData = out.toByteArray();
        }
    }
}
