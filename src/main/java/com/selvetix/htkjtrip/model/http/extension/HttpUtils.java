/*
 * Static helpers that test and compare server locations and build absolute request addresses. The
 * three isLocationEquals object overloads reduce both arguments to their string form and defer to
 * the String overload. The absolute-address helpers all route through concatAPItoDomain, with the
 * base taken either from the caller or from CorpEngine.homeLocation().
 */
package com.selvetix.htkjtrip.model.http.extension;

import android.text.TextUtils;

import com.selvetix.htkjtrip.config.CorpEngine;
import com.selvetix.htkjtrip.leoma.model.HomeLocationBean;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class HttpUtils {
    public static boolean isLocationEquals(HomeLocationBean a, HomeLocationBean b) {
        return a != null && b != null && isLocationEquals(a.toString(), b.toString());

    }

    public static String apiToAbsLocation(String url,String domain) {
        return concatAPItoDomain(url,domain);
    }

    public static boolean isLocationEquals(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) return false;
        if (!a.endsWith("/")) a += "/";
        if (!b.endsWith("/")) b += "/";
        return TextUtils.equals(a.toLowerCase(), b.toLowerCase());
    }

    /**
     * A location counts as empty when it is null, its string form is empty, or it has no host.
     */
    public static boolean isLocationEmpty(HomeLocationBean location) {
        return location == null || TextUtils.isEmpty(location.toString()) || TextUtils.isEmpty(location.getHost());
    }

    public static boolean isLocationEquals(URI a, URI b) {
        return a != null && b != null && isLocationEquals(a.toString(), b.toString());

    }

    public static boolean isLocationEmpty(URI location) {
        return location == null || TextUtils.isEmpty(location.toString()) || TextUtils.isEmpty(location.getHost());
    }


    public static boolean isLocationEquals(URL a, URL b) {
        return a != null && b != null && isLocationEquals(a.toString(), b.toString());

    }




    public static String apiToAbsLocation(String url) {
        return concatAPItoDomain(url, CorpEngine.homeLocation().toString());
    }

    /**
     * Same join as above, but the base comes from getUrl() of the home location instead of its
     * string form.
     */
    public static String apiToAbsLocationWithoutDir(String url) {
        return concatAPItoDomain(url, CorpEngine.homeLocation().getUrl());
    }

    public static String concatAPItoDomain(String url, String domain) {
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        if (domain.endsWith("/")) {
            return domain + url;
        }
        return domain + "/" + url;
    }


    /**
     * Malformed input yields null instead of an exception, so callers must check the result.
     */
    public static URI createURI(String url) {
        try {
            return new URI(url);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Compares only hosts, ignoring case, and is false if either bean or either host is null.
     */
    public static boolean isHostEquals(HomeLocationBean a, HomeLocationBean b) {
        return a != null && b != null && a.getHost() != null && b.getHost() != null
                && TextUtils.equals(a.getHost().toLowerCase(), b.getHost().toLowerCase());

    }
}
