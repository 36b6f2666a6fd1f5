package com.selvetix.htkjtrip.leoma;

import android.webkit.WebResourceResponse;

import com.google.gson.JsonObject;

/**
 * A bridge handler: execute() runs one call and returns the synchronous answer, or null.
 */
public interface LeomaMessageHandler {

    void execute(JsonObject jsonObject, WebResourceResponse response);

    void execute(JsonObject jsonObject, WebResourceResponse response, WebViewOperationDelegate webView);

    Object execute();
}
