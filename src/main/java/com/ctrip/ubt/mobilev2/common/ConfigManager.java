/*
 * Serves the SDK's tunable settings, such as queue capacity, database file size, upload hosts, IP
 * list, dispatch intervals and packet length, by reading keys through DispatcherContext with a
 * built-in default for each. When the configured value is empty, the host and IP getters fall back
 * to PRD or UAT constants. The agent's current environment decides which set is used. setInterval
 * and setConfigForDevTest write back through DispatcherContext.updateConfig under the same keys
 * the getters read. One shared instance is reached through getInstance.
 */
package com.ctrip.ubt.mobilev2.common;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.UBTPriorityType;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * > 配置管理器
 * 
 * @Class Name: ConfigManager
 */
public class ConfigManager {

    /**
     * Comma-separated entries that getIPList splits and de-duplicates when IP_LIST is empty and
     * the environment is PRD; DEFAULT_UAT_IPLIST serves every other environment.
     */
    private static final String DEFAULT_PRD_IPLIST = "203.0.113.1:80,203.0.113.2:80,203.0.113.3:80,203.0.113.4:80,203.0.113.5:80,203.0.113.6:80";
    private static final String DEFAULT_PRD_IPV6_HOSTNAME = "tracking-ipv6.example";
    private static final String DEFAULT_PRD_HOSTNAME = "tracking.example";

    private static final String DEFAULT_UAT_IPLIST = "10.2.47.219:8080,10.2.43.106:8080,10.2.43.0:8080";
    private static final String DEFAULT_UAT_IPV6_HOSTNAME = "tracking-ipv6.example";
    private static final String DEFAULT_UAT_HOSTNAME = "";

    /***
     * lazy +  static inner => singleton
     */
    public static class ConfigManagerHolder {
        /**
         * Built when the holder class is first initialized, which the JVM does once and
         * thread-safely on the first getInstance call, so creation is lazy without explicit
         * locking.
         */
        private static final ConfigManager INSTANCE = new ConfigManager();

        private ConfigManagerHolder() {
        }

        public static ConfigManager getInstance() {
            return INSTANCE;
        }
    }

    public static ConfigManager getInstance() {
        return ConfigManagerHolder.getInstance();
    }


    private int newSolutionRandom = 0;

    public boolean isNewSolution() {
        return true;
    }

    public boolean isEnable(String key) {
        return false;
    }

    private void startUpdateConfig() {

    }

    /**
     * 动态配置:QUEUE_MAX_MESSAGE_SIZE
     * usage:获取最大消息数
     *
     * @return the db capacity
     */
    public int getDBCapacity() {
        return DispatcherContext.getInstance().getConfigInt("QUEUE_MAX_MESSAGE_SIZE", 8000);
    }

    /**
     * usage:获取数据库最大容量
     *
     * @return the db max file size
     */
    public int getDBMaxFileSize() {
        // Default is 10 * 1024 * 1024 = 10485760 bytes; DBManager divides it by 1024 to compare it
        // with the database file size in kilobytes.
        return DispatcherContext.getInstance().getConfigInt("QUEUE_MAX_FILE_SIZE", 10 * 1024 * 1024);
    }

    /**
     * 动态配置:TCP_HOST
     * usage:获取域名
     *
     * @return the host name
     */
    public String getHostName() {
        // A missing or empty TCP_HOST falls back to a per-environment constant: only
        // Environment.PRD selects the PRD host, and any other environment gets the UAT constant.
        String hostname = DispatcherContext.getInstance().getConfigString("TCP_HOST", "");
        if (TextUtils.isEmpty(hostname)) {
            if (Environment.PRD == UBTMobileAgent.getInstance().getCurrentEnv()) {
                hostname = DEFAULT_PRD_HOSTNAME;
            } else {
                hostname = DEFAULT_UAT_HOSTNAME;
            }
        }

        // Turns a null from either branch into an empty string, so callers always get a non-null
        // value.
        if (TextUtils.isEmpty(hostname)) {
            hostname = "";
        }
        return hostname;
    }

    /**
     * 动态配置:IP_LIST
     * usage:获取IP列表
     *
     * @return the ip list
     */
    public ArrayDeque<String> getIPList() {
        String ipstr = DispatcherContext.getInstance().getConfigString("IP_LIST", "");
        if (TextUtils.isEmpty(ipstr)) {
            if (Environment.PRD == UBTMobileAgent.getInstance().getCurrentEnv()) {
                ipstr = DEFAULT_PRD_IPLIST;
            } else {
                ipstr = DEFAULT_UAT_IPLIST;
            }
        }

        // Entries are not trimmed, so "a, b" yields "a" and " b". The HashSet collapses
        // duplicates, so "a,b,a" yields two entries. HashSet order is unspecified, so the deque
        // need not follow the configured order.
        String[] ips = ipstr.split(",");

        HashSet<String> set = new HashSet<>(Arrays.asList(ips));
        ArrayDeque<String> list = new ArrayDeque<>(set.size() + 1);
        list.addAll(set);

        return list;
    }


    /**
     * 动态配置:TCP_HOST_IPV6
     * usage:获取ipv6 的域名
     *
     * @return the host name
     */
    public String getIPV6HostName() {
        // Same fallback as getHostName, keyed on TCP_HOST_IPV6 and the IPv6 constants.
        String hostname = DispatcherContext.getInstance().getConfigString("TCP_HOST_IPV6", "");
        if (TextUtils.isEmpty(hostname)) {
            if (Environment.PRD == UBTMobileAgent.getInstance().getCurrentEnv()) {
                hostname = DEFAULT_PRD_IPV6_HOSTNAME;
            } else {
                hostname = DEFAULT_UAT_IPV6_HOSTNAME;
            }
        }

        if (TextUtils.isEmpty(hostname)) {
            hostname = "";
        }
        return hostname;
    }


    /**
     * 动态配置:DISPATCH_DEQUEUE_SIZE
     * usage:获取单次查询的最大消息数
     *
     * @return the max query count
     */
    public int getMaxQueryCount() {
        return DispatcherContext.getInstance().getConfigInt("DISPATCH_DEQUEUE_SIZE", 400);
    }

    public String getQueryExcludeTypes() {
        return DispatcherContext.getInstance().getConfigString("DISPATCH_EXCLUDE_TYPES", "");

    }

    /**
     * 返回上报两次间隔，返回值单位为毫秒，如普通请求间为10000，即10秒
     * Returns the interval of two time.
     *
     * @param type the type
     * @return the interval
     */
    public int getInterval(UBTPriorityType type) {
        // Any type other than REALTIME or NORMAL leaves result at 0, and a null type throws
        // NullPointerException at the switch. Defaults are 200 ms for REALTIME and 10000 ms for
        // NORMAL.
        int result = 0;
        switch (type) {
            case REALTIME:
                result = DispatcherContext.getInstance().getConfigInt("DISPATCH_PERIOD_REALTIME", 200);
                break;
            case NORMAL:
                result = DispatcherContext.getInstance().getConfigInt("DISPATCH_PERIOD", 10000);
                break;
        }

        return result;
    }

    /**
     * 设置上报两次间隔
     * Sets the interval of two time.
     *
     * @param intervalTime the interval time
     * @param type         the type
     */
    public void setInterval(int intervalTime, UBTPriorityType type) {
        // Zero and negative intervals are ignored. A valid value is stored as a string under the
        // key getInterval reads, e.g. setInterval(5000, NORMAL) writes DISPATCH_PERIOD = "5000".
        if (intervalTime > 0) {
            switch (type) {

                case NORMAL:
                    DispatcherContext.getInstance().updateConfig("DISPATCH_PERIOD", String.valueOf(intervalTime));
                    break;
                case REALTIME:
                    DispatcherContext.getInstance().updateConfig("DISPATCH_PERIOD_REALTIME", String.valueOf(intervalTime));
                    break;
            }
        }
    }


    /**
     * 动态配置:DISPATCH_PACKET_MAX_LENGTH
     * usage:获取上报最大数据包长度
     *
     * @return the max packet length
     */
    public int getMaxPacketLength() {
        // Default is 400 * 1024 = 409600.
        return DispatcherContext.getInstance().getConfigInt("DISPATCH_PACKET_MAX_LENGTH", 400 * 1024);
    }

    public void setConfigForDevTest(Map<String, String> config) {
        // Null or empty maps are skipped, so updateConfig only receives maps with entries.
        if (config != null && !config.isEmpty()) {
            DispatcherContext.getInstance().updateConfig(config);
        }
    }

    public Map getConfigInfoForDev() {
        Map map = new HashMap();
        // The vid entry is written first, so a config key named vid copied in by putAll below
        // replaces it.
        map.put("vid", String.format("%s (%s)", UBTMobileAgent.getInstance().getVid(), newSolutionRandom));

        Map conf = DispatcherContext.getInstance().getAllConfig();
        map.putAll(conf);

        return map;
    }

    /**
     * 动态配置:USER_MAX_LENGTH
     * usage:获取用户自定义消息最大长度
     *
     * @return the user data max length
     */
    public int getUserDataMaxLength() {
        return DispatcherContext.getInstance().getConfigInt("USER_MAX_LENGTH", 20480);
    }

}
