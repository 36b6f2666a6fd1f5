package com.selvetix.htkjtrip.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.utils.AppInfoUtil;
import com.selvetix.htkjtrip.util.oaid.OAIDUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App-wide helpers: device number, user agents, cache sizes and clearing, permissions, screen
 * size, version and picture download.
 */
public class AppUtils {
    /**
     * Appended to the web views' user agent: the pages tell the company's own app from others by
     * it.
     */
    private static final String UA_CORP = "CorpTravel";
    private static final String UA_OTHER_CORP = "CorpTravelPartner";
    private static final String DOWNLOADS_PACKAGE = "com.android.providers.downloads";

    /**
     * The device number: the OAID (asked of the MSA service the first time), or the Android id,
     * or a random id, kept once found.
     */
    public static String getDeviceNO(Context context) {
        OAIDUtil.initDeviceOAID();
        return OAIDUtil.getOAID();
    }

    /**
     * "1" when the device number came from the MIIT OAID service, else "0".
     */
    public static String getDeviceNOType() {
        return SPUtils.getInstance("sp_device").getString("supportMiit", "0");
    }

    public static void generateScreenInfo(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Config.ScreenWidth = metrics.widthPixels;
        Config.ScreenHeight = metrics.heightPixels;
    }

    public static String getVersionName(Context context) {
        String versionName = AppInfoUtil.getVersionName(context);
        return versionName == null ? "" : versionName;
    }

    /**
     * Whether the system's download manager is there and enabled.
     */
    public static boolean isDownloadManagerAvailable() {
        Context context = CorpConfig.appContext;
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PACKAGE);
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            return context.getSystemService(Context.DOWNLOAD_SERVICE) != null;
        }
    }

    public static String getPath(Uri uri) {
        return Utils.getPath(CorpConfig.appContext, uri);
    }

    /**
     * Downloads a picture and decodes it scaled down to fit maxWidth x maxHeight. Blocks; null on
     * failure.
     */
    public static Bitmap getWebImg(String url, float maxWidth, float maxHeight) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
            }
            byte[] data = bytes.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (maxWidth > 0 && maxHeight > 0 && (options.outWidth / (options.inSampleSize * 2) >= maxWidth
                    || options.outHeight / (options.inSampleSize * 2) >= maxHeight)) {
                options.inSampleSize *= 2;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String getUserAgent(WebSettings settings) {
        return withSuffix(settings.getUserAgentString(), UA_CORP);
    }

    public static String getUserAgentForOtherCorp(WebSettings settings) {
        return withSuffix(settings.getUserAgentString(), UA_OTHER_CORP);
    }

    /**
     * The user agent of the app's own HTTP requests: the web view's, or the system's before a web
     * view exists, with the app's mark.
     */
    public static String getCommonUA() {
        String base = !TextUtils.isEmpty(CorpConfig.webViewVersion) ? CorpConfig.webViewVersion
                : System.getProperty("http.agent", "Android");
        return withSuffix(base, CorpConfig.isCorp ? UA_CORP : UA_OTHER_CORP);
    }

    private static String withSuffix(String userAgent, String app) {
        String suffix = app + "/" + getVersionName(CorpConfig.appContext) + " (Android)";
        if (TextUtils.isEmpty(userAgent)) {
            return suffix;
        }
        return userAgent.endsWith(suffix) ? userAgent : userAgent + " " + suffix;
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(CorpConfig.appContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The web views' cache, in KB.
     */
    public static double getH5CacheSize() {
        double size = 0;
        for (File dir : h5CacheDirs()) {
            size += sizeOf(dir);
        }
        return size / 1024;
    }

    /**
     * The app's cache folder (CorpConfig.CACHE_FOLDER), in KB.
     */
    public static double getFileCacheSize() {
        return TextUtils.isEmpty(CorpConfig.CACHE_FOLDER) ? 0 : sizeOf(new File(CorpConfig.CACHE_FOLDER)) / 1024.0;
    }

    /**
     * Picasso's picture cache, in KB.
     */
    public static double getImageCaheSize() {
        return sizeOf(new File(CorpConfig.appContext.getCacheDir(), "picasso-cache")) / 1024.0;
    }

    public static void deleteH5CacheFile() {
        for (File dir : h5CacheDirs()) {
            delete(dir);
        }
    }

    private static File[] h5CacheDirs() {
        Context context = CorpConfig.appContext;
        return new File[]{new File(context.getCacheDir(), "WebView"),
                new File(context.getCacheDir(), "org.chromium.android_webview"),
                new File(context.getDir("webview", Context.MODE_PRIVATE), "Default/HTTP Cache")};
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
