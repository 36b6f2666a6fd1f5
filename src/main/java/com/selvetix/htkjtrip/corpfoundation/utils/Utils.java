package com.selvetix.htkjtrip.corpfoundation.utils;

import android.content.Context;
import android.content.res.Resources;

import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;

import java.util.Locale;

public class Utils {

    /**
     * The system's language in the app's codes: "chs" (simplified Chinese), "cht" (traditional
     * Chinese) or the ISO language, e.g. "en". Read from the system configuration, so the app's
     * own language switch does not change it.
     */
    public static String getSystemLanguage() {
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            boolean traditional = "Hant".equals(locale.getScript())
                    || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
            return traditional ? "cht" : "chs";
        }
        return language;
    }

    public static int getDisplayWidth() {
        Context context = CorpContextHolder.getContext();
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics().widthPixels;
    }
}
