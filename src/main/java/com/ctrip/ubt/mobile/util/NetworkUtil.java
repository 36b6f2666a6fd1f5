package com.ctrip.ubt.mobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ctrip.ubt.mobile.common.Constant;

/**
 * The active network and its type, as the Constant.NET_TYPE_* codes.
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return Constant.NET_TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Constant.NET_TYPE_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return Constant.NET_TYPE_OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Constant.NET_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return Constant.NET_TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Constant.NET_TYPE_4G;
            default:
                return Constant.NET_TYPE_OTHER;
        }
    }

    public static String getNetworkName(Context context) {
        int type = getNetworkType(context);
        if (type == Constant.NET_TYPE_WIFI) {
            return "WIFI";
        } else if (type == Constant.NET_TYPE_4G) {
            return "4G";
        } else if (type == Constant.NET_TYPE_3G) {
            return "3G";
        } else if (type == Constant.NET_TYPE_2G) {
            return "2G";
        } else if (type == Constant.NET_TYPE_NONE) {
            return "NONE";
        }
        return "OTHER";
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent-NetworkUtil", "no network info", t);
            return null;
        }
    }
}
