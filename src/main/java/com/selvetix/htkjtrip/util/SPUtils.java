package com.selvetix.htkjtrip.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvetix.htkjtrip.config.CorpConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * A SharedPreferences file of the app: getInstance() the default one, getInstance(name) another.
 */
public class SPUtils {
    private static final String DEFAULT_NAME = "spUtils";
    private static final Map<String, SPUtils> INSTANCES = new HashMap<>();

    private final String name;

    private SPUtils(String name) {
        this.name = name;
    }

    public static SPUtils getInstance() {
        return getInstance(DEFAULT_NAME);
    }

    public static synchronized SPUtils getInstance(String spName) {
        SPUtils sp = INSTANCES.get(spName);
        if (sp == null) {
            sp = new SPUtils(spName);
            INSTANCES.put(spName, sp);
        }
        return sp;
    }

    private SharedPreferences preferences() {
        return CorpConfig.appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    /**
     * "" when the key is not set.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    /**
     * false when the key is not set.
     */
    public boolean getBoolean(String key) {
        return preferences().getBoolean(key, false);
    }

    public boolean contains(String key) {
        return preferences().contains(key);
    }
}
