package com.selvetix.htkjtrip.corpfoundation.http;

/**
 * The result of a TravelHTTPClient request, delivered on the main thread.
 */
public interface HttpClientCallBack {
    void onFailure(String errMsg);

    void onResponse(Object response);
}
