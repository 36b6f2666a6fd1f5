/*
 * Splits a URL into scheme, host with port, path and query, lets each part be replaced, and
 * rebuilds the URL in toString. The rebuilt text is cached until a setter clears it.
 */
package com.selvetix.htkjtrip.leoma.model;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class HomeLocationBean {

    private String scheme = "";
    private String host = "";
    private String path = "";
    private String query = "";
    private String urlString;

    /**
     * A malformed URL is ignored, which leaves every part empty. A URL with host h, port 8080,
     * path /p and query q=1 gives host "h:8080", path "/p" and query "q=1". Without an explicit
     * port, getPort returns -1 and the host stays bare.
     */
    private HomeLocationBean(String path) {
        try {
            URL url = new URL(path);
            int port = url.getPort();
            host = url.getHost();
            host = port > 0 ? host + ":" + url.getPort() : host;
            scheme = url.getProtocol();
            this.path = url.getPath() == null ? "" : url.getPath();
            this.query = url.getQuery() == null ? "" : url.getQuery();

        } catch (MalformedURLException e) {
        }
    }

    /**
     * 获取HomeLocationBean
     * @param urlString 网址
     * @return HomeLocationBean  可能为null
     */
    public static HomeLocationBean generateLocation(String urlString) {
        // Null or empty input returns null instead of a bean.
        HomeLocationBean r = null;
        if (!TextUtils.isEmpty(urlString)) {
            r = new HomeLocationBean(urlString);
        }
        return r;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }

    public String getScheme() {
        return scheme;
    }

    public String getUrl() {
        // Leaves out path and query: just scheme, host and a trailing slash.
        return this.scheme + "://" + this.host + "/";
    }

    public void setHost(String host) {
        this.host = host;
        this.urlString = null;
    }

    public void setPath(String path) {
        this.path = path;
        this.urlString = null;
    }

    public void setQuery(String query) {
        this.query = query;
        this.urlString = null;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
        this.urlString = null;
    }

    @Override
    public String toString() {

        // urlString holds the last rebuilt text; each setter nulls it so the next call rebuilds
        // it.
        if (!TextUtils.isEmpty(urlString)) {
            return urlString;
        }

        // When the host is empty, as after a malformed URL, nothing is built and the result is
        // null.
        if (!TextUtils.isEmpty(this.host)) {
            urlString = this.scheme + "://" + this.host + this.path + (TextUtils.isEmpty(this.query) ? "" : "?" + this.query);
        }
        return urlString;
    }
}
