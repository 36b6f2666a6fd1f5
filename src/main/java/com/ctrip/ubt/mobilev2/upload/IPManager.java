/*
 * Keeps a rotating queue of upload server addresses in "host:port" form and hands out its head.
 * getIP reloads the queue from ConfigManager when it is null or holds at most one entry, then
 * moves the address resolved from the configured host name to the front if the queue already has
 * it. Both reportError overloads push an address to the tail, so the next getIP returns the next
 * candidate, and then log the error through ErrorHandler. Outside PRD, on a Wi-Fi that DebugUtil
 * flags, getIP returns a bracketed IPv6 address and leaves the queue untouched.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.common.Error;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayDeque;

public class IPManager {
    private final static String LOG_TAG = "IPManager";
    private static final IPManager INSTANCE = new IPManager();
    /**
     * Null until the first getIP; it is then replaced wholesale by ConfigManager's list. Entries
     * are compared as whole strings, port included.
     */
    private ArrayDeque<String> ipList;

    public synchronized void reportError(Error error) {
        // 报错时ip地址队尾对换
        if (ipList != null && !ipList.isEmpty()) {
            // Rotates head to tail, so [a, b, c] becomes [b, c, a]; the non-empty check keeps
            // pollFirst from yielding null.
            ipList.addLast(ipList.pollFirst());
        }
        ErrorHandler.getInstance().logError(error);
    }

    public synchronized void reportError(String ip, Error error) {
        // 跳过IPv6地址
        if (ipList != null
                && !TextUtils.isEmpty(ip)
                && !ip.contains("]:")) {
            // Remove then addLast moves a queued address to the tail; an address not in the queue
            // is simply appended, growing it by one.
            ipList.remove(ip);
            ipList.addLast(ip);
        }
        ErrorHandler.getInstance().logError(error);
    }

    private IPManager() {
    }

    private synchronized void addFirst(String ip) {
        ipList.addFirst(ip);
    }

    private void addHostToIPList(String hostIp) {
        if (!TextUtils.isEmpty(hostIp)) {
            // The port follows the environment: PRD turns a resolved "x" into "x:80", any other
            // environment into "x:8080".
            String cur = UBTMobileAgent.getInstance().getCurrentEnv() == Environment.PRD ?
                    hostIp + ":80" : hostIp + ":8080";
            // Only an address already in the configured list is promoted; a resolved address
            // missing from it is not added.
            if (ipList.contains(cur)) {
                ipList.remove(cur);
                addFirst(cur);
            }
        }
    }

    /**
     * Returns "" for an empty name or any lookup failure, so callers test the result with
     * TextUtils.isEmpty instead of null.
     */
    private String dns(String hostName) {
        if (!TextUtils.isEmpty(hostName)) {
            try {
                return InetAddress.getByName(hostName).getHostAddress();
            } catch (UnknownHostException uhex) {
                LogCatUtil.e(LOG_TAG, uhex.getMessage());
            } catch (Exception e) {
                LogCatUtil.e(LOG_TAG, "Can't resolved hostName: " + hostName + " to IP." + e.getMessage());
            }
        }
        return "";
    }

    public static IPManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getIP() {
        if (Environment.PRD != UBTMobileAgent.getInstance().getCurrentEnv() && DebugUtil.isCtripIpV6Wifi()) {
            return getIpv6();
        }

        // With a single entry left, rotation cannot move to another address, so the list is
        // reloaded as if it were empty.
        if (ipList == null || ipList.size() <= 1) {
            ipList = ConfigManager.getInstance().getIPList();
            addHostToIPList(dns(ConfigManager.getInstance().getHostName()));
        }

        String ip = ipList.peekFirst();
        // An empty queue yields "" rather than null.
        return (ip == null ? "" : ip).trim();
    }

    public String getIpv6() {
        String hostIpAddress = dns(ConfigManager.getInstance().getIPV6HostName());
        if (!TextUtils.isEmpty(hostIpAddress)) {
            // The "[addr]:80" shape is what reportError(String, Error) recognises by its "]:"
            // marker.
            hostIpAddress = String.format("[%s]:80", hostIpAddress);
        }
        return !TextUtils.isEmpty(hostIpAddress) ? hostIpAddress : "";
    }

    @Override
    public String toString() {
        if (ipList != null) {
            StringBuilder sb = new StringBuilder();
            for (String ip : ipList) {
                sb.append('[').append(ip).append(']').append(',');
            }
            return sb.toString();
        }
        return super.toString();
    }
}
