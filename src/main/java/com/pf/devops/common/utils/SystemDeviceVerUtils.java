package com.pf.devops.common.utils;

import android.os.Build;

/**
 * @describe 系统版本工具类
 */
public final class SystemDeviceVerUtils {

    private SystemDeviceVerUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The Android release of the device, e.g. "14".
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
