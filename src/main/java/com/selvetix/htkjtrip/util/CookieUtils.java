package com.selvetix.htkjtrip.util;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.selvetix.htkjtrip.config.CorpConfig;
import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.IOUtils;
import com.selvetix.htkjtrip.leoma.model.HomeLocationBean;

import java.util.ArrayList;

public class CookieUtils {

    private static final String TAG = "CookieUtils";
    private static CookieManager cookieManager;
    private static CookieSyncManager cookieSyncManager;

    static {
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        cookieSyncManager = CookieSyncManager.createInstance(CorpConfig.appContext);
    }

    /**
     * The source string is read before removeAllCookie runs, since wiping first would leave
     * nothing to copy; an empty source returns early and leaves the jar untouched.
     */
    public static void syncCookies() {
        CorpLog.e(TAG, "syncCookie");
        ArrayList<String> stringArrayList = CorpEngine.getLocations();
        ArrayList<String> hosts = new ArrayList<>();
        for (String location : stringArrayList) {
            HomeLocationBean bean = HomeLocationBean.generateLocation(location);
            hosts.add(bean.getUrl());
        }
        hosts.add("file://");
        hosts.add(CorpEngine.homeLocation().getUrl());
        String homeLocationCookie = getHomeLocationCookie();
        if (TextUtils.isEmpty(homeLocationCookie))
            return;

        removeAllCookie();
        syncCookies(homeLocationCookie, hosts);
    }

    /**
     * Each cookie is split on ; and set one by one per host, because setCookie takes a single
     * cookie in Set-Cookie form, where text after the first ; is read as attributes. For example,
     * a=1; b=2 on two hosts makes four setCookie calls.
     */
    private static void syncCookies(String cookies, ArrayList<String> hosts) {
        final String[] cookie = cookies.split(";");
        for (String host : hosts) {
            for (String s : cookie) {
                cookieManager.setCookie(host, s);
            }
        }
        cookieManager.flush();

        // If the home location has no host, the method stops after the per-pair writes and first
        // flush, and skips the whole-string writes below.
        if (TextUtils.isEmpty(CorpEngine.homeLocation().getHost())) {
            return;
        }

        for (String c : cookie) {
            String[] keyAndValue = c != null ? c.split("=") : null;
            if (keyAndValue != null) {
                int size = keyAndValue.length;
                if (size < 2) {
                    continue;
                }
            }
        }

        cookieManager.setCookie(CorpEngine.homeLocation().getUrl(), cookies);
        cookieManager.setCookie("file://", cookies);
        cookieManager.flush();
    }

    /**
     * Returns whatever CookieManager holds for the given URL, or null when it has none.
     */
    public static String getCookiesByUrl(final String host) {
        return cookieManager.getCookie(host);
    }

    /**
     * Always looks up CorpConfig.PRODUCTION_URL rather than the current home location and may
     * return null; the log line says only whether a cookie exists.
     */
    public static String getHomeLocationCookie() {
        final String homeLocationUrl = CorpConfig.PRODUCTION_URL;
        String cookie = cookieManager.getCookie(homeLocationUrl);
        CorpLog.e("getHomeLocationCookie",
                "HomeLocation is " + homeLocationUrl + (cookie == null ? " cookie is null" : " cookie is set"));
        return cookie;
    }

    /**
     * Example: a=1; token=abc gives the piece " token=abc", which splits into " token" and "abc";
     * the trimmed key matches, so abc is returned. The first token with a non-empty value wins, a
     * value containing = is cut at it, and an empty string means there is no cookie or no token.
     */
    public static String getTokenValue() {
        String value = "";
        final String homeLocationUrl1 = CorpConfig.PRODUCTION_URL;
        final String homeLocationCookie1 = getCookiesByUrl(homeLocationUrl1);
        if (TextUtils.isEmpty(homeLocationCookie1)) {
            return value;
        }

        final String[] split = homeLocationCookie1.split(";");
        for (String s1 : split) {
            if (s1 != null) {
                String[] keyAndValue = s1.split("=");
                if (!IOUtils.isArrayEmpty(keyAndValue)) {
                    if (keyAndValue.length >= 2 && keyAndValue[0].trim().equals("token")) {
                        if (keyAndValue[1].length() > 0) {
                            value = keyAndValue[1];
                            break;
                        }
                    }
                }
            }
        }

        if (TextUtils.isEmpty(value)) {
            CorpLog.i(TAG, "isLogin: not login");
        }

        return value;
    }

    public static void removeAllCookie() {
        cookieManager.removeAllCookie();
        cookieManager.flush();
    }

    public static void removeCookie(String key, String newValue) {
        String homeLocationCookie = getHomeLocationCookie();
        if (TextUtils.isEmpty(homeLocationCookie))
            return;

        final String[] split = homeLocationCookie.split(";");
        String s = "";
        for (String s1 : split) {
            if (s1.split("=")[0].trim().equals(key))
                s = s1;
        }
        if (!TextUtils.isEmpty(s)) {
            String old = s;
            s = key + "=" + newValue;
            homeLocationCookie = homeLocationCookie.replace(old, s);
        }
        CorpLog.d("removeCookie", "new cookie is set for " + key);
        ArrayList<String> hosts = new ArrayList<>();
        hosts.add(CorpEngine.homeLocation().getUrl());
        hosts.add("file://");
        syncCookies(homeLocationCookie, hosts);
    }

    public static void setCookieToFullSite(String key, String value) {
        HomeLocationBean bean = CorpEngine.homeLocation();
        CorpLog.d(TAG, "homeloaction url is " + bean.toString() + " cookie key is: " + key);
        String host = bean.getHost();
        String scheme = bean.getScheme();
        String[] hostParts = new StringBuilder(host).toString().split("\\.");
        StringBuilder sb = new StringBuilder(".");
        for (int i = 1; i < hostParts.length; i++) {
            sb.append(hostParts[i]);
            if ((i + 1) != hostParts.length) {
                sb.append(".");
            }
        }
        CorpLog.d(TAG, "setCookieToFullSite new host is " + sb);
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(sb.toString())) {
            CorpLog.e(TAG, "setCookieToFullSite homelocation host or scheme is empty");
            return;
        }
        cookieManager.setCookie(scheme + "://" + sb + "/", key + "=" + value);
        cookieManager.setCookie("file://", key + "=" + value);
        cookieManager.flush();
        CorpLog.d(TAG, "setCookieToFullSite success");
    }

    public static void setHomeLocationCookie(String key, String value) {
        String msg;
        HomeLocationBean bean = CorpEngine.homeLocation();
        CorpLog.e(TAG, "homeloaction url is " + bean.toString() + " cookie key is: " + key);
        String host = bean.getHost();
        String scheme = bean.getScheme();
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)) {
            msg = "homelocation host or scheme is empty";
            CorpLog.e(TAG, msg);
            return;
        }
        cookieManager.setCookie(bean.getUrl(), key + "=" + value);
        cookieManager.setCookie("file://", key + "=" + value);
        cookieManager.flush();
        msg = "setHomeLocationCookie success";
        CorpLog.e(TAG, msg);
    }

    /**
     * Same flow as syncCookies but with a caller-supplied cookie string. The home location URL is
     * added only if it appears among CorpEngine.getLocations, and an empty cookie returns before
     * the jar is wiped.
     */
    public static void shiftCookies(String cookie) {
        CorpLog.e(TAG, "shiftCookies");
        ArrayList<String> stringArrayList = CorpEngine.getLocations();
        ArrayList<String> hosts = new ArrayList<>();
        for (String location : stringArrayList) {
            HomeLocationBean bean = HomeLocationBean.generateLocation(location);
            hosts.add(bean.getUrl());
        }
        hosts.add("file://");
        if (TextUtils.isEmpty(cookie))
            return;

        removeAllCookie();
        syncCookies(cookie, hosts);
    }
}
