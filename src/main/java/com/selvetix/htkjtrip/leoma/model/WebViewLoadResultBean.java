package com.selvetix.htkjtrip.leoma.model;

/**
 * AppNavigator.notify_load_webview_result data: {"url":"...","success":bool}.
 */
public class WebViewLoadResultBean {
    private String url;
    private boolean success;

    public String getUrl() {
        return url;
    }

    public boolean isSuccess() {
        return success;
    }
}
