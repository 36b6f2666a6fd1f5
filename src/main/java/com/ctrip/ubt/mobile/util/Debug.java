package com.ctrip.ubt.mobile.util;

/**
 * The debug log of the upload and store steps.
 */
public class Debug {

    private static final Debug INSTANCE = new Debug();

    private Debug() {
    }

    public static Debug getInstance() {
        return INSTANCE;
    }

    public void addLog(String line) {
        LogCatUtil.d("UBTMobileAgent-Debug", line);
    }
}
