package com.pf.devops.common.utils;

import android.os.Build;

import java.util.Locale;

/**
 * @describe 设备品牌工具类
 */
public final class DeviceBrandUtils {

    private DeviceBrandUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * The device brand (the manufacturer when the brand is blank or "unknown"), trimmed and
     * upper-cased, so "huawei ", "Huawei" and "HUAWEI" all give "HUAWEI".
     */
    public static String getNormalizedBrand() {
        String brand = Build.BRAND;
        if (StringUtils.isTrimEmpty(brand) || "unknown".equalsIgnoreCase(brand.trim())) {
            brand = Build.MANUFACTURER;
        }
        if (StringUtils.isTrimEmpty(brand)) {
            return "UNKNOWN";
        }
        return brand.trim().toUpperCase(Locale.ROOT);
    }
}
