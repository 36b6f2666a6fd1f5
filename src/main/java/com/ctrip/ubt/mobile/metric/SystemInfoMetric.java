package com.ctrip.ubt.mobile.metric;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Device and app facts sent in every record's common block (the "meta" agent entries).
 */
public class SystemInfoMetric {

    private static final String LOG_TAG = "UBTMobileAgent-SystemInfoMetric";

    private SystemInfoMetric() {
    }

    /**
     * The network type: WIFI, 2G, 3G, 4G, OTHER or NONE.
     */
    public static String getNetType(Context context) {
        return NetworkUtil.getNetworkName(context);
    }

    /**
     * The HTTP proxy as "host:port", or "" without one.
     */
    public static String getProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        String port = System.getProperty("http.proxyPort");
        return host + ":" + (TextUtils.isEmpty(port) ? "80" : port);
    }

    public static Map<String, String> getSystemInfo(Context context) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("os", Constant.SDK_OS);
        info.put("osver", String.valueOf(Build.VERSION.RELEASE));
        info.put("model", String.valueOf(Build.MODEL));
        info.put("brand", String.valueOf(Build.BRAND));
        info.put("sdkver", Constant.UBT_VER);
        info.put("access", getNetType(context));
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            info.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("appver", String.valueOf(pkg.versionName));
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            info.put("carrier", tm == null ? "" : String.valueOf(tm.getNetworkOperatorName()));
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "getSystemInfo error", t);
        }
        return info;
    }

    /**
     * The Wi-Fi interface's hardware address as "aa:bb:cc:dd:ee:ff", or "" when there is none.
     */
    public static String getMacAddressAboveSDK23() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Throwable t) {
            LogCatUtil.e(LOG_TAG, "getMacAddress error", t);
        }
        return "";
    }
}
