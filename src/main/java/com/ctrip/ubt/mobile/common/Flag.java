package com.ctrip.ubt.mobile.common;

/**
 * State of a built package: OK to send, FAIL when it must be split, Delete when it is dropped.
 */
public enum Flag {
    OK,
    FAIL,
    Delete
}
