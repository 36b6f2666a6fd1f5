package com.ctrip.ubt.mobile;

import android.content.Context;

import com.ctrip.ubt.mobile.common.UBTObject;

import java.util.Map;

/**
 * The public surface of the analytics SDK; UBTMobileAgent is its one implementation.
 */
public interface UBTAgent {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onDestory();

    void sendMetric(String metricName, Number value, Map<String, ? extends Object> tagMap);

    void sendMetric(String metricName, Number value, Map<String, ? extends Object> tagMap, short priority);

    void sendEvent(String type, String targetValue, String categoryValue, Map<String, Object> tagMap);

    void privateTrace(String traceCode, Map<String, String> objectMap, Map<String, String> options);

    void trace(String traceCode, Object objectMap);

    void trace(String key, Object value, Map<String, String> options);

    void trace(String key, Object value, short priority);

    void appendCurrentPVAttributes(Map<String, Object> envMap);

    Map<String, String> getCurrentPage();

    void init(Context context, String appID, String clientCode, boolean runInMainProcess, Environment env);

    void appTerminated();

    int createPageviewIdentify();

    int startPageView(String pageID);

    int startPageView(String pageID, Map<String, Object> envMap);

    int startPageView(String pageID, Map<String, Object> envMap, Map<String, String> options);

    UBTObject traceWithCode(String traceCode);

    void trackMonitor(String metricName, Number value, Map<String, ? extends Object> tagMap);

    void setGlobalVars(Map<String, Object> map);

    void sendDeltaMetric(String metricName, double value, Map<String, String> options);

    void initDeltaMetric(String metricName, double initValue);

    void updateClientCode(String clientCode);

    String startHybridPage(String jsPageID);

    Map<String, String> trackJSLog(String code, Map data);

    void wrapReactJSException(Map errMap);
}
