package com.selvetix.htkjtrip.host;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Host side: Robolectric's web view, which also keeps every script the app runs in the page
 * (evaluateJavascript and javascript: URLs) and every page it asks for, in order, where Robolectric
 * keeps only the last; its URL is that of the page the engine (AppRun) has committed.
 */
@Implements(WebView.class)
public class WebViewHost extends ShadowWebView {

    private final List<String> scripts = new ArrayList<>();
    private final List<String> pageLoads = new ArrayList<>();
    private final List<String> posts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        synchronized (scripts) {
            scripts.add(script);
        }
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        synchronized (scripts) {
            if (url != null && url.startsWith("javascript:")) {
                scripts.add(url);
            } else {
                pageLoads.add(url);
            }
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    /** As the engine: the form is kept and the page loaded. */
    @Implementation
    protected void postUrl(String url, byte[] postData) {
        synchronized (scripts) {
            posts.add(new String(postData, java.nio.charset.StandardCharsets.UTF_8));
        }
        loadUrl(url, java.util.Collections.emptyMap());
    }

    /** The form bodies the app posted, oldest first. */
    public List<String> posts() {
        synchronized (scripts) {
            return new ArrayList<>(posts);
        }
    }

    /** The engine loads the page it shows again (none before its first page). */
    @Implementation
    @Override
    protected void reload() {
        if (getUrl() != null) {
            synchronized (scripts) {
                pageLoads.add(getUrl());
            }
        }
        super.reload();
    }

    /** As the engine: the URL of the page the view shows (committed), null before its first page. */
    @Implementation
    @Override
    protected String getUrl() {
        android.webkit.WebHistoryItem page = copyBackForwardList().getCurrentItem();
        return page == null ? null : page.getUrl();
    }

    /**
     * The engine goes to a URL by itself (a link the app's client left to it): the page is loaded
     * as if asked, without the app's loadUrl.
     */
    public void navigate(String url) {
        loadUrl(url, java.util.Collections.emptyMap());
    }

    /** The pages the app asked the web view to load, oldest first. */
    public List<String> pageLoads() {
        synchronized (scripts) {
            return new ArrayList<>(pageLoads);
        }
    }

    /** The scripts run in the page so far, oldest first. */
    public List<String> scripts() {
        synchronized (scripts) {
            return new ArrayList<>(scripts);
        }
    }
}
