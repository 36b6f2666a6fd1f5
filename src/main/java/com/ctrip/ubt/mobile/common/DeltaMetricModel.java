package com.ctrip.ubt.mobile.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The last value of each delta metric, so a new value can be sent as its change.
 */
public class DeltaMetricModel {

    private static final Map<String, Double> LAST_VALUES = new HashMap<String, Double>();

    private DeltaMetricModel() {
    }

    /**
     * Stores value as the metric's last value and returns value minus the previous one, or 0 when
     * the metric had none.
     */
    public static synchronized double initOrUpdateDeltaMetric(String name, double value) {
        Double previous = LAST_VALUES.put(name, value);
        return previous == null ? 0D : value - previous;
    }
}
