package com.selvetix.htkjtrip.corpfoundation.utils;

import android.content.Context;

import com.selvetix.htkjtrip.corpfoundation.logger.CorpLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class IOUtils {
    private static final String TAG = "IOUtils";

    /**
     * The asset's text (UTF-8), or "" when it cannot be read.
     */
    public static String readStringFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            CorpLog.e(TAG, "cannot read asset " + fileName, e);
            return "";
        }
    }

    public static <T> boolean isArrayEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * The Java serialization of a Serializable object; null when it cannot be serialized.
     */
    public static byte[] readBytes(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            CorpLog.e(TAG, "cannot serialize " + object, e);
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * Reads back an object that readBytes wrote to the file; null when that fails.
     */
    public static Object readObjectFromSD(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            CorpLog.e(TAG, "cannot read object from " + file, e);
            return null;
        }
    }
}
