package com.ctrip.ubt.mobile.metric;

import android.content.Context;

/**
 * The start-time measurement begun at init. The SDK defines no load-time metric to send, so it
 * measures nothing.
 */
public class LoadTimeMetric {

    private static final LoadTimeMetric INSTANCE = new LoadTimeMetric();

    private LoadTimeMetric() {
    }

    public static LoadTimeMetric getInstance() {
        return INSTANCE;
    }

    public void init(Context context, long lastActionTime) {
    }
}
