package com.pf.devops.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @describe SharedPreferences工具类：每个文件名一个实例，读写AppUtils.getApp()的该文件。
 */
public final class SPUtils {

    private static final String DEFAULT_NAME = "devopsSp";
    private static final Map<String, SPUtils> SP_UTILS_MAP = new ConcurrentHashMap<>();

    private final String spName;

    private SPUtils(String spName) {
        this.spName = spName;
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static SPUtils getInstance(String spName) {
        if (StringUtils.isSpace(spName)) spName = DEFAULT_NAME;
        SPUtils spUtils = SP_UTILS_MAP.get(spName);
        if (spUtils == null) {
            spUtils = new SPUtils(spName);
            SP_UTILS_MAP.put(spName, spUtils);
        }
        return spUtils;
    }

    /**
     * Looked up on every call (the framework caches it), so the file always belongs to the
     * application AppUtils holds.
     */
    private SharedPreferences sp() {
        return AppUtils.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    /** "" when the key is unset. */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    /** 0 when the key is unset. */
    public int getInt(String key) {
        return sp().getInt(key, 0);
    }

    /** 0 when the key is unset. */
    public long getLong(String key) {
        return sp().getLong(key, 0L);
    }
}
