package com.ctrip.ubt.mobile.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of upload packages. The collector decrypts with the same cipher, key and IV, so
 * they are public here.
 */
public class AESCipherUtil {

    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /** 128-bit key, as 16 ASCII characters. */
    public static final String KEY = "UbtMobileData#17";
    /** 16 ASCII characters. */
    public static final String IV = "UbtMobileIv0x017";

    private AESCipherUtil() {
    }

    public static byte[] encrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.US_ASCII)));
        return cipher.doFinal(data);
    }
}
