package com.pf.devops.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * @describe 文件工具类
 */
public final class FileUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private FileUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Upper-case hex MD5 of the file's bytes, or "" when the path is blank, the file is missing or
     * cannot be read.
     */
    public static String getFileMD5ToString(String filePath) {
        if (StringUtils.isSpace(filePath)) return "";
        File file = new File(filePath);
        if (!file.isFile()) return "";
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            byte[] digest = md.digest();
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return "";
        }
    }
}
