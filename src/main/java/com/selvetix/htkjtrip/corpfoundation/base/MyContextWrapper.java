/*
 * Applies a language code to a context's Resources configuration and to the process-wide default
 * Locale, then returns that context wrapped in MyContextWrapper. The no-argument getContextWrapper
 * gives wrap the context from CorpContextHolder and Config.CURRENT_LANGUAGE. wrap changes the
 * Resources object that the base context shares before it wraps it, so the base context sees the
 * new locale too; the wrapper adds no overrides of its own. On API 24 and later the locale also
 * becomes the default LocaleList, while on older versions it goes only into the configuration.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;
import com.selvetix.htkjtrip.corpfoundation.utils.Utils;

import java.util.Locale;

public class MyContextWrapper extends ContextWrapper {


    public MyContextWrapper(Context base) {
        super(base);
    }

    // 封装下，方便调用
    public static ContextWrapper getContextWrapper() {
        return getContextWrapper(CorpContextHolder.getContext(), Config.CURRENT_LANGUAGE);
    }

    // 多语言配置
    public static ContextWrapper getContextWrapper(Context context, String languageCode) {
        return wrap(context,languageCode);
    }

    // 真正起作用的是更新系统资源Configuration包含locale信息
    public static ContextWrapper wrap(Context context, String language) {
        CorpLog.e("ContextWrapper","current language is "+language);
        CorpLog.e("ContextWrapper","system language is "+ Utils.getSystemLanguage());
        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();
        // A null or empty code leaves the configuration untouched, but a wrapper is still
        // returned.
        if(!TextUtils.isEmpty(language)) {
            Locale newLocale;
            if (!Utils.getSystemLanguage().equals(language)) {
                if (language.equals("")){
                    language = "";
                } else if (language.equals("")){
                    language = "";
                }
                newLocale = new Locale(language);
                // Changes the JVM-wide default, which affects locale-sensitive formatting across
                // the whole process, not only this context.
                Locale.setDefault(newLocale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(configuration, newLocale);
                } else {
                    setSystemLocaleLegacy(configuration, newLocale);
                }
            } else {
                if (language.equals("")){
                    language = "";
                } else if (language.equals("")){
                    language = "";
                }
                newLocale = new Locale(language, "");
                Locale.setDefault(newLocale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(configuration, newLocale);
                } else {
                    setSystemLocaleLegacy(configuration, newLocale);
                }
            }
            // Applies the edited configuration to res, so resources are then looked up for the new
            // locale.
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return new MyContextWrapper(context);
    }




    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config) {
        // Reads the deprecated single-locale field used before API 24.
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        // Primary locale, the first entry of the configuration's locale list.
        return config.getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static void setSystemLocaleLegacy(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
        Placeholder.noop();
        // Single-entry list, so no fallback languages remain in the default list or in the
        // configuration.
        LocaleList localeList = LocaleListFactory.create( new Locale[] { locale } );
        LocaleList.setDefault(localeList);
        config.setLocales(localeList);
    }

}
