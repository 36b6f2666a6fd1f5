package com.pf.devops.common.utils;

import com.google.gson.Gson;

/**
 * @describe Gson序列化工具类
 */
public final class GsonUtils {

    private static final Gson GSON = new Gson();

    private GsonUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
