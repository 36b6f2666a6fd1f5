package com.selvetix.htkjtrip.corpfoundation.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.selvetix.htkjtrip.corpfoundation.base.CorpContextHolder;

import java.nio.charset.StandardCharsets;

public class ConvertUtils {

    private static DisplayMetrics metrics() {
        Context context = CorpContextHolder.getContext();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int dipToPx(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static int pxToDip(int px) {
        return Math.round(px / metrics().density);
    }

    /**
     * Percent-encodes (UTF-8) every character outside ASCII and leaves the rest as it is, so a URL
     * with Chinese text becomes loadable: "a/中" gives "a/%E4%B8%AD".
     */
    public static String toUtf8String(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 128) {
                sb.append(c);
                continue;
            }
            int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
            for (byte b : s.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
            i = end - 1;
        }
        return sb.toString();
    }
}
