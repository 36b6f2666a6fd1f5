package com.selvetix.htkjtrip.corpfoundation.listener;

/**
 * Told when a web view fails to load its page.
 */
public interface OnLoadWVErrorListener {
    void onLoadWVError();
}
