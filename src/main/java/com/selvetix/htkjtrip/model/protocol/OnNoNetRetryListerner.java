package com.selvetix.htkjtrip.model.protocol;

/**
 * The retry button of the no-network / load-error mask.
 */
public interface OnNoNetRetryListerner {
    void onRetry();
}
