package com.pf.devops.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * @describe JSON合并工具类
 */
public final class DataMergeUtil {

    private DataMergeUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Copies every key of source into dest; a key present in both takes source's value.
     */
    public static void mergeJSONObject(final JSONObject source, JSONObject dest) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            dest.put(key, source.get(key));
        }
    }
}
