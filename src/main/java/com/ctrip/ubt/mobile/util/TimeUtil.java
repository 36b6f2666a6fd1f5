package com.ctrip.ubt.mobile.util;

/**
 * Sleeping that an interrupt ends early without an exception.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    public static void safeSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
