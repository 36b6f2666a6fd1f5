package com.ctrip.ubt.mobile.metric;

import android.content.Context;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Domain lookups for the JS SDK ("domain_lookup") and the CDN check at start.
 */
public class CDNCheck {

    private static final CDNCheck INSTANCE = new CDNCheck();

    private CDNCheck() {
    }

    public static CDNCheck getInstance() {
        return INSTANCE;
    }

    /**
     * The CDN hosts to check come with the remote config (TEST_CDN), which no host serves here, so
     * there is nothing to check at start.
     */
    public void init(Context context) {
    }

    /**
     * Resolves the host: status "success", host, ip (comma list) and cost in ms; an empty map for
     * a blank host or a failed lookup.
     */
    public Map<String, String> domainLookup(String host) {
        Map<String, String> result = new HashMap<String, String>();
        if (TextUtils.isEmpty(host)) {
            return result;
        }
        long start = System.currentTimeMillis();
        try {
            StringBuilder ips = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (ips.length() > 0) {
                    ips.append(',');
                }
                ips.append(address.getHostAddress());
            }
            result.put("status", "success");
            result.put("host", host);
            result.put("ip", ips.toString());
            result.put("cost", String.valueOf(System.currentTimeMillis() - start));
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent-CDNCheck", "domainLookup failed for " + host);
            result.clear();
        }
        return result;
    }
}
