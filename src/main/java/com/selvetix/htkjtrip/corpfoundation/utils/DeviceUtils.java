package com.selvetix.htkjtrip.corpfoundation.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.selvetix.htkjtrip.corpfoundation.base.Config;
import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;

import java.util.UUID;

/**
 * Device and app facts, read through the app's context.
 */
public class DeviceUtils {
    private static final String KEY_UUID = "device_uuid";
    private static final String KEY_APP_LANGUAGE = "app_language";
    private static final String KEY_SYS_LANGUAGE = "sys_language";

    private static Context context() {
        return CorpContextHolder.getContext();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Brand and model, e.g. "Xiaomi MI 9".
     */
    public static String getDevice() {
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getVersionName() {
        String versionName = AppInfoUtil.getVersionName(context());
        return versionName == null ? "" : versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    private static DisplayMetrics displayMetrics() {
        return context().getResources().getDisplayMetrics();
    }

    public static int getDisplayWidth() {
        return displayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return displayMetrics().heightPixels;
    }

    /**
     * "manufacturer;model;Android release;SDK level;widthxheight", never null.
     */
    public static String getDevString(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Build.MANUFACTURER + ";" + Build.MODEL + ";Android " + Build.VERSION.RELEASE + ";"
                + Build.VERSION.SDK_INT + ";" + metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "" when offline, "WIFI", "2G", "3G", "4G", "5G" or "MOBILE" for an unknown mobile network.
     */
    @SuppressWarnings("deprecation")
    public static String getNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName() == null ? "" : info.getTypeName().toUpperCase();
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    public static boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Whether the device has a camera.
     */
    public static boolean isCameraEnabled(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSDCardReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * A random id made on first use and kept in the preferences, so it stays the same.
     */
    public static synchronized String getUUID() {
        String uuid = SharedPreferenceUtils.getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferenceUtils.putString(KEY_UUID, uuid);
        }
        return uuid;
    }

    /**
     * Makes language (an app code: "chs", "cht", "en", ...) the app's current language and keeps
     * it under "app_language", or under "sys_language" when it is the system's language.
     *
     * @return whether the current language changed
     */
    public static boolean shouldUpdateAppLanguage(String language, boolean isSystemLanguage) {
        if (TextUtils.isEmpty(language)) {
            return false;
        }
        boolean changed = !language.equals(Config.CURRENT_LANGUAGE);
        Config.CURRENT_LANGUAGE = language;
        if (isSystemLanguage) {
            Config.SYSTEM_LANGUAGE = language;
            SharedPreferenceUtils.putString(KEY_SYS_LANGUAGE, language);
        } else {
            SharedPreferenceUtils.putString(KEY_APP_LANGUAGE, language);
        }
        return changed;
    }
}
