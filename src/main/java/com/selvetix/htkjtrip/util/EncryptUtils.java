package com.selvetix.htkjtrip.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes header values; it is an encoding, not an encryption.
 */
public class EncryptUtils {

    /**
     * Base64 of the UTF-8 text, on one line: "D1+1000" gives "RDErMTAwMA==".
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
