package com.selvetix.htkjtrip.imageloader;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;

/**
 * Camera and album permissions of the image picker, and the Base64 form of a picked picture.
 */
public class CommonUtil {
    public static final int REQUEST_CODE_CAMERA = 0x1001;

    private static final int JPEG_QUALITY = 90;

    public static boolean checkCameraPermission(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    /**
     * Asks for the camera; only an activity can show the system's request, other contexts are
     * ignored.
     */
    public static void requestCameraPermission(Context context) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        }
    }

    /**
     * Reading the pictures needs READ_MEDIA_IMAGES from Android 13 on, READ_EXTERNAL_STORAGE before.
     */
    public static boolean checkAlbumPermission(Context context) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        return isGranted(context, permission);
    }

    /**
     * On Xiaomi phones the album permission is granted in MIUI's own permission editor; it opens
     * there, or at the app's system settings where that editor is missing. Other phones are left
     * as they are.
     */
    public static void goToXiaomiPermissionSettings(Context context) {
        if (context == null || !"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            if (!(context instanceof Activity)) {
                settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(settings);
        }
    }

    /**
     * The picture as JPEG in Base64 (no line breaks, no "data:" prefix); null for no picture.
     */
    public static String bitmapToString(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static boolean isGranted(Context context, String permission) {
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
