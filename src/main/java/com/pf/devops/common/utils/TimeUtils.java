package com.pf.devops.common.utils;

import java.util.Date;
import java.util.TimeZone;

/**
 * @describe 时间工具类
 */
public final class TimeUtils {

    /** 2015-01-01 00:00:00 UTC: event times before it are not trusted. */
    private static final long EARLIEST_VALID_TIME = 1420070400000L;

    private TimeUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The device time zone's current offset from UTC in minutes (east positive, e.g. 480 for
     * UTC+8), or null when it cannot be read.
     */
    public static Integer getZoneOffset() {
        try {
            return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 1000);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    /**
     * A date is valid when it is not before 2015 and not more than a day ahead of the device clock.
     */
    public static boolean isDateValid(Date date) {
        if (date == null) return false;
        long time = date.getTime();
        return time >= EARLIEST_VALID_TIME && time <= System.currentTimeMillis() + 24L * 60 * 60 * 1000;
    }
}
