package com.selvetix.htkjtrip.imageloader;

import android.graphics.Bitmap;

import com.selvetix.htkjtrip.corpfoundation.utils.Utils;
import com.squareup.picasso.Transformation;

/**
 * Scales a bitmap to the display width, keeping its aspect ratio.
 */
public class BitmapTransform  implements Transformation {

    /**
     * The same key is used for every display width, so cached results don't vary with width.
     */
    private static final String KEY = "transformation desiredWidth";

    @Override
    public String key() {
        return KEY;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int targetWidth = Utils.getDisplayWidth();

        // Height follows the source ratio: a 400×300 source on a 1080-wide display gives 1080×810.
        double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
        int targetHeight = (int) (targetWidth * aspectRatio);
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        if (result != source) {
            // Same bitmap is returned if sizes are the same
            source.recycle();
        }
        return result;
    }
}
