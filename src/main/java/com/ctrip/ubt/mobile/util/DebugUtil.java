package com.ctrip.ubt.mobile.util;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;

/**
 * Developer aids: the page id log, the IPv6 test network check and the debug collector address.
 */
public class DebugUtil {

    private DebugUtil() {
    }

    public static void showPageId(String pageId) {
        LogCatUtil.d("UBTMobileAgent-PageId", pageId);
    }

    /**
     * Whether the device is on the maker's IPv6 test Wi-Fi; no such network is known here.
     */
    public static boolean isCtripIpV6Wifi() {
        return false;
    }

    /**
     * The collector "host:port" from config IP_LIST_DEBUG, which overrides IP_LIST; "" when unset.
     */
    public static String getTCPDebugIP() {
        return DispatcherContext.getInstance().getConfigString(Constant.TCP_IP_LIST_DEBUG, "");
    }
}
