package com.selvetix.htkjtrip.corpfoundation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;

/**
 * SharedPreferences of the app's context; putString and getString use the default file.
 */
public class SharedPreferenceUtils {
    private static final String DEFAULT_NAME = "corp_preferences";

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        Context context = CorpContextHolder.getContext();
        return context == null ? null : context.getSharedPreferences(name, mode);
    }

    /**
     * @return null before the app's context is known
     */
    public static SharedPreferences getSharedPreferences(String name) {
        return getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        SharedPreferences preferences = getSharedPreferences(DEFAULT_NAME);
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static String getString(String key, String defValue) {
        SharedPreferences preferences = getSharedPreferences(DEFAULT_NAME);
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }
}
