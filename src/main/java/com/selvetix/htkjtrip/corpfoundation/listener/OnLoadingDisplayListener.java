package com.selvetix.htkjtrip.corpfoundation.listener;

/**
 * Shows and hides the loading view of a web view.
 */
public interface OnLoadingDisplayListener {
    void displayLoading(long ms);

    void hideLoading(long ms);
}
