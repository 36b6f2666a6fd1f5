package com.ctrip.ubt.mobile.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobilev2.store.DBManager;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's config: key/value pairs kept in the ubt_config table, read through an in-memory copy.
 * The machine setting crec.server (http://HOST:PORT) points the collector at HOST:PORT+2 (IP_LIST)
 * and the collector host names at HOST, whatever is stored; without it the stored values and the
 * SDK's defaults stay. Settings needed before the store exists (the vid) are shared preferences.
 */
public class ConfigService {

    private static final String LOG_TAG = "UBTMobileAgent-ConfigService";
    private static final String SETTINGS_NAME = "ubt_settings";
    private static final String SERVER_SETTING = "crec.server";
    /** Marks a key known to have no stored value. */
    private static final String ABSENT = new String("");

    /** The remote config address; none is known, so only the stored config applies. */
    private final String url;
    private final Map<String, String> cache = new ConcurrentHashMap<String, String>();

    public ConfigService(Context context, String url) {
        this.url = url;
    }

    public int getIntProperty(String key, int defaultValue) {
        String value = getStringProperty(key, null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLongProperty(String key, long defaultValue) {
        String value = getStringProperty(key, null);
        try {
            return value == null ? defaultValue : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String getStringProperty(String key, String defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        String local = localCollector(key);
        if (local != null) {
            return local;
        }
        String value = cache.get(key);
        if (value == null) {
            String stored = DBManager.getConfigString(key, null);
            value = stored == null ? ABSENT : stored;
            cache.put(key, value);
        }
        return value == ABSENT ? defaultValue : value;
    }

    public Map getAllConfig() {
        return DBManager.getAllConfig();
    }

    public void commit(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        DBManager.updateConfig(key, value);
        cache.put(key, value == null ? ABSENT : value);
    }

    public void commit(Map<String, String> config) {
        if (config == null) {
            return;
        }
        for (Map.Entry<String, String> entry : config.entrySet()) {
            commit(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Like commit, but the value reaches the store on a background thread.
     */
    public void apply(final String key, final String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        cache.put(key, value == null ? ABSENT : value);
        UBTThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DBManager.updateConfig(key, value);
            }
        });
    }

    /**
     * Loads the stored config. There is no remote config address, so nothing is fetched.
     */
    public void startLoadConfig() {
        if (TextUtils.isEmpty(url)) {
            LogCatUtil.i(LOG_TAG, "no remote config address, the stored config applies");
        }
    }

    public static String getSettings(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void updateSettings(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The address on this machine for a collector key when the setting is present, else null.
     */
    private static String localCollector(String key) {
        if (!Constant.TCP_IP_LIST.equals(key) && !Constant.TCP_HOST.equals(key)
                && !Constant.TCP_HOST_IPV6.equals(key)) {
            return null;
        }
        String server = System.getProperty(SERVER_SETTING);
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        try {
            URI uri = URI.create(server);
            if (uri.getHost() == null || uri.getPort() < 0) {
                return null;
            }
            return Constant.TCP_IP_LIST.equals(key) ? uri.getHost() + ":" + (uri.getPort() + 2) : uri.getHost();
        } catch (IllegalArgumentException e) {
            LogCatUtil.e(LOG_TAG, "bad " + SERVER_SETTING + ": " + server);
            return null;
        }
    }
}
