package com.selvetix.htkjtrip.leoma;

/**
 * Status of a bridge answer. value() is the number the page reads in status.code; the same numbers
 * are named in assets/LeomaInject.js (Leoma.Status), so the two must change together.
 */
public enum ResponseStatusCode {
    Success(0),
    Fail(1),
    Error(2),
    Cancel(3),
    Deny(4),
    Illegal(5),
    Inaccuracy(6),
    ErrorTip(7);

    private final int value;

    ResponseStatusCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
