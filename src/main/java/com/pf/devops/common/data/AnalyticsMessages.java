package com.pf.devops.common.data;

import com.pf.devops.common.utils.LogUtils;

import org.json.JSONObject;

/**
 * Hands finished events to storage: each one becomes a row of the events table behind
 * DataContentProvider. The SDK has no event upload endpoint, so rows stay there.
 */
class AnalyticsMessages {

    private static final String TAG = "AnalyticsMessages";
    private static final AnalyticsMessages INSTANCE = new AnalyticsMessages();

    private AnalyticsMessages() {
    }

    static AnalyticsMessages getInstance() {
        return INSTANCE;
    }

    /**
     * Stores one event of the given type ("track").
     */
    void c(String eventType, JSONObject eventJson) {
        if (DataOperationWrapper.insertEvent(eventJson.toString()) == null) {
            LogUtils.e(TAG, eventType + " event was not stored: " + eventJson.optString("event"));
        }
    }
}
