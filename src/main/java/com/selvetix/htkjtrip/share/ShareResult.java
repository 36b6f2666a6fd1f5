package com.selvetix.htkjtrip.share;

/**
 * Outcome of one share.
 */
public enum ShareResult {
    CTShareResultNone,
    CTShareResultSuccess,
    CTShareResultFail,
    CTShareResultCancel
}
