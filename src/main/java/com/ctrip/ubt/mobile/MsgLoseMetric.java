package com.ctrip.ubt.mobile;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counters of events the SDK dropped, reported as the "fx.ubt.mobile.dataloss" metric. Each
 * counter has its own tag map, which names the reason.
 */
public class MsgLoseMetric {

    /** Events dropped for a missing or invalid argument. */
    public static final AtomicInteger ERRORArg_Num = new AtomicInteger(0);
    /** Events dropped by the same-type repeat limit. */
    public static final AtomicInteger Repeat_Num = new AtomicInteger(0);
    /** Events dropped by the per-second limit. */
    public static final AtomicInteger MaxPerSec_Num = new AtomicInteger(0);

    public static final Map<String, String> ErrorArgMetricTag = new HashMap<String, String>();
    public static final Map<String, String> RepeatMetricTag = new HashMap<String, String>();
    public static final Map<String, String> MaxPerSecMetricTag = new HashMap<String, String>();

    private MsgLoseMetric() {
    }

    /**
     * Fills the three tag maps with the app id, the SDK config version and the reason. They hold
     * none of sid, pvid, page and vid, so the metric is sent with the current page.
     */
    public static void initTag(String appId, String ver) {
        fill(ErrorArgMetricTag, appId, ver, "error_arg");
        fill(RepeatMetricTag, appId, ver, "max_repeat");
        fill(MaxPerSecMetricTag, appId, ver, "max_per_second");
    }

    private static void fill(Map<String, String> tags, String appId, String ver, String reason) {
        tags.put("appid", appId == null ? "" : appId);
        tags.put("ver", ver == null ? "" : ver);
        tags.put("reason", reason);
    }
}
