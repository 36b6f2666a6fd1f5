package com.selvetix.htkjtrip.model.protocol;

/**
 * Told when the user cancels a cancelable loading overlay (CTLoadingView).
 */
public interface OnLoadingViewListener {
    void onCancel();
}
