package com.ctrip.ubt.mobile.common;

/**
 * Malfunction types; the ordinal is the type sent. Type 0 is rejected as "no type", so Unknown
 * holds that place.
 */
public enum MalfunctionType {
    Unknown,
    Error
}
