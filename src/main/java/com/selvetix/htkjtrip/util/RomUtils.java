package com.selvetix.htkjtrip.util;

import android.os.Build;

public class RomUtils {

    /**
     * Xiaomi's ROM (MIUI/HyperOS): brand or manufacturer Xiaomi, Redmi or POCO.
     */
    public static boolean isXiaomi() {
        for (String name : new String[]{Build.MANUFACTURER, Build.BRAND}) {
            if (name != null) {
                String lower = name.toLowerCase();
                if (lower.equals("xiaomi") || lower.equals("redmi") || lower.equals("poco")) {
                    return true;
                }
            }
        }
        return false;
    }
}
