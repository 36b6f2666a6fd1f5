package com.ctrip.ubt.mobile.util;

/**
 * 4-byte big-endian ints and byte array joins for the TCP frames.
 */
public class NumberUtil {

    private NumberUtil() {
    }

    public static void encodeBigEndian(int value, byte[] dst, int offset) {
        dst[offset] = (byte) (value >>> 24);
        dst[offset + 1] = (byte) (value >>> 16);
        dst[offset + 2] = (byte) (value >>> 8);
        dst[offset + 3] = (byte) value;
    }

    public static int decodeIntBigEndian(byte[] src, int offset) {
        return ((src[offset] & 0xff) << 24) | ((src[offset + 1] & 0xff) << 16)
                | ((src[offset + 2] & 0xff) << 8) | (src[offset + 3] & 0xff);
    }

    public static byte[] byteMerge(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
