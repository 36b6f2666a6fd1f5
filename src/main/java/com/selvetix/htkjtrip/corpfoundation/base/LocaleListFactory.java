/*
 * Wraps a locale array in an android.os.LocaleList for MyContextWrapper.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListFactory {
    public static LocaleList create( Locale[] locales ) {
        return new LocaleList( locales );
    }
}
