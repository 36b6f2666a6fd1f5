package com.selvetix.htkjtrip.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture files of the image picker: thumbnails, scaled copies and EXIF rotation.
 */
public class ImageUtils {
    private static final int THUMBNAIL_SIZE = 200;
    private static final int SCALED_SIZE = 1280;
    private static final int QUALITY = 85;

    /**
     * Writes a copy of src no larger than 200 px a side to dest.
     *
     * @return dest, or null when src cannot be read or dest written
     */
    public static String createThumbnail(String src, String dest) {
        return scale(src, dest, THUMBNAIL_SIZE);
    }

    /**
     * Writes a copy of src no larger than 1280 px a side to dest, deleting src afterwards when
     * deleteSource is set.
     *
     * @return dest, or null when src cannot be read or dest written
     */
    public static String compressImageByScaleSize(String src, String dest, boolean deleteSource) {
        String result = scale(src, dest, SCALED_SIZE);
        if (result != null && deleteSource) {
            new File(src).delete();
        }
        return result;
    }

    /**
     * Turns the pixels of a JPEG upright as its EXIF orientation says, in place.
     */
    public static void rotatePhoto(String path) {
        int degrees;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return;
            }
        } catch (IOException e) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        write(rotated, path);
    }

    private static String scale(String src, String dest, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return null;
        }
        float ratio = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (ratio < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        }
        return write(bitmap, dest) ? dest : null;
    }

    private static boolean write(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
