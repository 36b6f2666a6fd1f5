package com.ctrip.ubt.mobile.util;

/**
 * String helpers.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * null becomes "", any other string is returned as it is.
     */
    public static String formatNullString(String value) {
        return value == null ? "" : value;
    }

    /**
     * True for null and "".
     */
    public static boolean emptyOrNull(String value) {
        return value == null || value.length() == 0;
    }
}
