/*
 * Process-wide tracking agent that turns page views, user actions, metrics, traces, monitors,
 * malfunctions and hybrid or React JS logs into protobuf SubPack messages, stamps each with a
 * shared Common header and queues it on the Collector with an expiry time. init must run first: it
 * creates the vid, restores the page-view counter from DispatcherContext config, builds the header
 * from device metadata and registers a connectivity receiver. The page-view state (counter, last
 * page code and the native, hybrid and React snapshots) decides which pvid and page every later
 * event is attributed to, chosen per event by its "log_from" tag. Most event builders pass
 * checkEvent's rate limits first. The shared header is only swapped or changed while holding the
 * meta lock.
 */
package com.ctrip.ubt.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DeltaMetricModel;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.IRecordCaseListener;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.PvIdentifyModel;
import com.ctrip.ubt.mobile.common.UBTCacheLRU;
import com.ctrip.ubt.mobile.common.UBTDataType;
import com.ctrip.ubt.mobile.common.UBTObject;
import com.ctrip.ubt.mobile.common.WriteSequence;
import com.ctrip.ubt.mobile.metric.ANRMetric;
import com.ctrip.ubt.mobile.metric.CDNCheck;
import com.ctrip.ubt.mobile.metric.LoadTimeMetric;
import com.ctrip.ubt.mobile.metric.SystemInfoMetric;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.PxDipUtil;
import com.ctrip.ubt.mobile.util.StringUtil;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.mobile.util.UBTThreadPool;
import com.ctrip.ubt.mobile.util.UUIDUtil;
import com.ctrip.ubt.mobilev2.collect.Collector;
import com.ctrip.ubt.mobilev2.upload.IPManager;
import com.ctrip.ubt.mobilev2.upload.SendDataUtils;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Reached only through getInstance. Its state is shared across caller threads through atomics,
 * volatile fields and the meta lock.
 */
public class UBTMobileAgent implements UBTAgent {

    /**
     * Restored from config key UBT_LAST_ACTIONTIME in initBaseParameter, written back by
     * updateSessionInfo, and handed to LoadTimeMetric at startup.
     */
    public volatile long lastActionTime;
    /**
     * Empty until init generates it. fillCommonDataToProtobuf copies it into the header when the
     * header's vid is still empty.
     */
    public String vid = ""; // uuid
    private String appID;
    private String clientCode;
    /**
     * getCommonDataForDebug calls toString on this, so it needs init to have run.
     */
    private Environment currentEnv;

    /**
     * Gates page views, session persistence, receiver cleanup and all background startup work.
     * getPrevPageViewID also uses it to choose between config and memory.
     */
    private volatile boolean runInMainProcess;

    /**
     * Last network type and proxy written into the header. A broadcast only rebuilds the header
     * when the new value differs from these.
     */
    private String saveAccess = "";
    private String saveProxy = "";
    /**
     * On each connectivity broadcast, re-reads network type and proxy. Under the meta lock, only a
     * changed value updates the meta map and replaces the header with a copy whose "access" or
     * "proxy" agent entry is swapped. Exceptions are logged, so the broadcast itself never throws.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String access = SystemInfoMetric.getNetType(context);
                String proxy = SystemInfoMetric.getProxy(context);
                // Same lock used by every header writer and by fillCommonDataToProtobuf, so a
                // message being stamped never sees a header that is only half replaced.
                synchronized (meta) {
                    if (!saveAccess.equals(access)) {
                        meta.put("access", access);
                        glcommonBuilder = updateCommonBuilderNetwork(glcommonBuilder, access);
                        saveAccess = access;
                    }

                    if (!saveProxy.equals(proxy)) {
                        meta.put("proxy", proxy);
                        glcommonBuilder = updateCommonBuilderMeta(glcommonBuilder, "proxy", proxy);
                        saveProxy = proxy;
                    }
                }
                LogCatUtil.i("UBTMobileAgent", "networkChangeReceiver on receive, network change to:" + access + ";proxy change to:" + proxy);
            } catch (Throwable t) {
                LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
            }
        }
    };

    /**
     * Page code of the latest page view, native or JS. It serves as the next page view's prevpage
     * and as the fallback page when no snapshot exists. It stays "undefine" until the first page.
     */
    private volatile String prevPageID = "undefine";
    /**
     * Page-view counter. Each new page takes incrementAndGet, and initBaseParameter replaces the
     * counter with the persisted value. Example: config holds 41, so the next page gets pvid 42.
     * Without config, -1 makes the first pvid 0.
     */
    private AtomicInteger prevPageViewID = new AtomicInteger(-1);
    private volatile String prevEventType = "";
    /**
     * Counters for checkEvent. The first counts consecutive events of the same type, the second
     * counts events in the current second.
     */
    private AtomicLong maxRepeatStat = new AtomicLong(0);
    private AtomicLong maxPerSecondStat = new AtomicLong(0);
    /**
     * Epoch second of checkEvent's current counting window. It is a plain long, not atomic.
     */
    private long currentStatSecond = System.currentTimeMillis() / 1000; //秒

    /**
     * Custom global variables from setGlobalVars, copied in full into the header's custvars.
     */
    private Map<String, Object> envMap = new HashMap<String, Object>();
    /**
     * Device and system info that becomes the header's agent list. The map also serves as the lock
     * object for the shared header.
     */
    private Map<String, String> meta = new HashMap<String, String>();

    /**
     * Flipped once by the first init call. Later calls take the short client-code-only path.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    /*********** PageView Hybrid Flag ********/
    private AtomicBoolean isHybridPageView = new AtomicBoolean(false);
    /**
     * Chooses which snapshot getCurrentPage reports: react when both flags are set, hybrid when
     * only the first is set, native otherwise.
     */
    private AtomicBoolean isReactPageView = new AtomicBoolean(false);
    /**
     * Each sent native page view is pushed here. sendPVDurationMetric pops the top one to measure
     * how long that page lasted.
     */
    private Stack<SubPack> pvUBTDataHolder = new Stack<SubPack>();
    /**
     * Attributes from appendCurrentPVAttributes. They are merged into the next duration metric and
     * then cleared.
     */
    private Map<String, Object> preAttrMap = new HashMap<String, Object>();

    /*********** Hybrid PageView Mapping To Native *******/
    private UBTCacheLRU<String, String> hybridPvMapping = new UBTCacheLRU<String, String>(5, 5);

    /*********** 跨应用PageView ********/

    private AtomicInteger pvIdentify = new AtomicInteger(0);
    /**
     * PVSpecify key mapped to the page-view builder sent under it. trace with the same key reads
     * it to attribute the trace.
     */
    private UBTCacheLRU<String, PageView.Builder> pvIdentityPvMapping = new UBTCacheLRU<String, PageView.Builder>(5, 5);
    /**
     * Traces whose PVSpecify page view has not arrived yet. trace keeps this list at 10 entries or
     * fewer by flushing it when full.
     */
    private List<PvIdentifyModel> pvTraceCacheList = new ArrayList<PvIdentifyModel>(10);

    /**
     * Shared Common header. Every outgoing SubPack gets a build() of it. Writers replace or change
     * it only under the meta lock.
     */
    private Common.Builder glcommonBuilder = new Common.Builder();
    /**
     * Last page view built for each source. Events pick one by their log_from tag ("hybrid",
     * "crn", anything else is native).
     */
    private PageView nativePv = null;
    private PageView hybridPv = null;
    private PageView reactPv = null;
    /**
     * JSON of the current page's attributes, reported as "info" by getCurrentPage. It is "" when
     * the page had none.
     */
    private String pvAttrMapJson = "";

    /**
     * When true, checkEvent accepts every event without checking init state, the server disable
     * switch or rate limits.
     */
    private boolean closeUBTLimit = false;

    /**
     * Holder idiom: the JVM creates the instance once, on first access from getInstance.
     */
    public static class InstanceEnum {
        private static final UBTMobileAgent instance = new UBTMobileAgent();
    }

    private UBTMobileAgent() {
    }

    public static UBTMobileAgent getInstance() {
        return InstanceEnum.instance;
    }


    /**
     * The lifecycle callbacks do nothing. No state in this agent depends on them being called.
     */
    @Override
    public void onCreate() {
    }


    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
    }


    @Override
    public void onDestory() {

    }

    /**
     * Persists the last action time and current pvid through DispatcherContext. initBaseParameter
     * reads them on the next start, and non-main processes read UBT_PVID in getPrevPageViewID.
     */
    private void updateSessionInfo() {
        Map<String, String> configInfo = new HashMap<String, String>(8);
        configInfo.put("UBT_LAST_ACTIONTIME", String.valueOf(lastActionTime));
        configInfo.put("UBT_PVID", String.valueOf(prevPageViewID.get()));
        DispatcherContext.getInstance().updateConfig(configInfo);
    }


    @Override
    public void sendMetric(String metricName, Number value, Map<String, ? extends Object> tagMap) {
        // Priority comes from dispatcher config for m_metric, with 3 passed as the fallback.
        sendMetric(metricName, value, tagMap, DispatcherContext.getInstance().getPriorByType("m_metric", (short) 3));
    }


    @Override
    public void sendMetric(String metricName, Number value, Map<String, ? extends Object> tagMap, short priority) {
        try {
            // A null value or a null or blank name is counted as data loss. sendMonitorMetric goes
            // through addMetricEvent, not checkEvent, so loss reports are not themselves rate
            // limited.
            if (metricName == null || value == null || metricName.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:name,value为空.Ignore sendMetric event.");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            // checkEvent also counts this call toward the repeat and per-second limits, so
            // rejected calls still advance the counters.
            if (checkEvent("m_metric")) {

                // A priority below 1 is replaced by the configured m_metric priority.
                priority = checkPriority("m_metric", priority);

                boolean realTime = false;
                // Only the exact realtime priority constant marks the metric realtime. Any other
                // value sends it batched.
                if (priority == Constant.DISPATCH_REALTIME_PRIORITY) {
                    realTime = true;
                }

                // Tags are read from a copy, so the caller's map is left untouched.
                Map<String, Object> innerTagMap = null;
                if (tagMap == null) {
                    innerTagMap = new HashMap<String, Object>();
                } else {
                    innerTagMap = new HashMap<String, Object>(tagMap);
                }

                long ts = System.currentTimeMillis();

                UserMetric.Builder usermetricOBj = new UserMetric.Builder();
                usermetricOBj.ts(ts);
                // String.valueOf(null) yields "null", so a missing log_from tag falls through to
                // the native snapshot.
                String dataFrom = String.valueOf(innerTagMap.get("log_from"));
                PageView pv = null;
                if ("hybrid".equals(dataFrom))
                    pv = hybridPv;
                else if ("crn".equals(dataFrom))
                    pv = reactPv;
                else
                    pv = nativePv;
                // Without a snapshot for that source, pvid comes from persisted config, then from
                // the in-memory counter. Example: config -1 and counter 7 give pvid 7 with page
                // prevPageID.
                if (pv != null) {
                    usermetricOBj.pvid(pv.pvid);
                    usermetricOBj.page(pv.page);
                } else {
                    int updatetPVID = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
                    if (updatetPVID == -1) {
                        updatetPVID = prevPageViewID.get();
                    }
                    usermetricOBj.pvid((long) updatetPVID);
                    usermetricOBj.page(prevPageID);
                }
                usermetricOBj.metric_name(metricName);
                usermetricOBj.metric_value(value.doubleValue());
                usermetricOBj.realtime(realTime ? 1 : 0);

                List<MapFieldEntry> tags = new ArrayList<>();
                for (String key : innerTagMap.keySet()) {
                    Object o = innerTagMap.get(key);
                    // Each tag value is flattened to a string, because MapFieldEntry holds string
                    // pairs.
                    String s = TypeConvertUtil.objectToString(o);
                    tags.add(new MapFieldEntry(key, s));
                }
                usermetricOBj.tags(tags);

                List<UserMetric> metrics = new ArrayList<>();
                metrics.add(usermetricOBj.build());
                SubPack subPack = new SubPack.Builder().metric(metrics).build();
                // Wrapped with its type name and enum ordinal. addToProtobufSend later uses the
                // type name to look up the TTL.
                Message message = new Message("m_metric", UBTDataType.m_metric.ordinal(), "3", priority, ts, subPack);
                // Attaches the shared header using the global vid and queues the message.
                addPackProtobuf(message, true);

                LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke sendMetric.name:" + metricName + " value:" + value + " priority:" + priority);

            } else {
                LogCatUtil.w("UBTMobileAgent", "lose sendMetric data, Metric key is:" + metricName);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    @Override
    public void sendEvent(String type, String targetValue, String categoryValue, Map<String, Object> tagMap) {
        try {
            if (type == null || type.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:type为空.Ignore userAction event.");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            // Unlike sendMetric, the priority here is always the configured one (fallback 4), and
            // realtime is always 0 whatever that priority is.
            if (checkEvent("m_action")) {
                Map<String, Object> innerTagMap = null;
                if (tagMap == null) {
                    innerTagMap = new HashMap<String, Object>();
                } else {
                    innerTagMap = new HashMap<String, Object>(tagMap);
                }

                short priority = DispatcherContext.getInstance().getPriorByType("m_action",
                        (short) 4);

                long ts = System.currentTimeMillis();
                UserAction.Builder action = new UserAction.Builder();
                action.ts(ts);
                String dataFrom = String.valueOf(innerTagMap.get("log_from"));
                PageView pv = null;
                if ("hybrid".equals(dataFrom))
                    pv = hybridPv;
                else if ("crn".equals(dataFrom))
                    pv = reactPv;
                else
                    pv = nativePv;
                if (pv != null) {
                    action.pvid(pv.pvid);
                    action.page(pv.page);
                } else {
                    int updatetPVID = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
                    if (updatetPVID == -1) {
                        updatetPVID = prevPageViewID.get();
                    }
                    action.pvid((long) updatetPVID);
                    action.page(prevPageID);
                }
                action.action_code(type);
                action.target(targetValue);
                action.category(categoryValue);
                action.realtime(0);


                List<MapFieldEntry> tags = new ArrayList<>();
                for (String key : innerTagMap.keySet()) {
                    Object o = innerTagMap.get(key);
                    String s = TypeConvertUtil.objectToString(o);
                    tags.add(new MapFieldEntry(key, s));
                }

                action.extra_data(tags);

                List<UserAction> userActions = new ArrayList<>();
                userActions.add(action.build());
                SubPack subPack = new SubPack.Builder().action(userActions).build();

                // Same header-and-queue path as metrics, under type m_action.
                addPackProtobuf(new Message("m_action", UBTDataType.m_action.ordinal(), "3", priority, ts, subPack), true);
                LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke sendEvent.");
            } else {
                LogCatUtil.w("UBTMobileAgent", "lose sendEvent data, Event type is:" + type);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Builds the malfunction and queues it on the Collector. Invalid or rate-limited input
     * produces no message and nothing is queued.
     */
    public void sendMalfunction(int type, String category, String message, String backtrace,
                                String target, int repeated, Map<String, Object> tagMap) {
        try {
            Message msg = makeMalfunctionMessage(type, category, message, backtrace, target, repeated, tagMap);
            if (msg != null) {
                addPackProtobuf(msg, true);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }


    /**
     * Returns the message with the header attached but does not queue it, so the caller decides
     * how to send it. The result is null when rejected or when building throws.
     */
    public Message directlySendMalfunction(int type, String category, String message, String backtrace,
                                           String target, int repeated, Map<String, Object> tagMap) {
        Message msg = null;
        try {
            msg = makeMalfunctionMessage(type, category, message, backtrace, target, repeated, tagMap);
            if (msg != null) {
                SubPack pack1 = fillCommonDataToProtobuf(msg.getSubPack(), true, vid);
                msg.setSubPack(pack1);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return msg;
    }

    /**
     * Rejects type 0 and a blank category. Unlike other events it ignores log_from and always uses
     * the native snapshot, then falls back to config and the counter.
     */
    private Message makeMalfunctionMessage(int type, String category, String message, String backtrace,
                                           String target, int repeated, Map<String, Object> tagMap) {
        Message malfunctionMessage = null;
        try {
            if (type == 0 || category == null || category.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:type=0 或者 category为空.Ignore Malfunction.");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return null;
            }

            if (checkEvent("m_malfunction")) {
                Map<String, Object> innerTagMap = null;
                if (tagMap == null) {
                    innerTagMap = new HashMap<String, Object>();
                } else {
                    innerTagMap = new HashMap<String, Object>(tagMap);
                }
                short priority = DispatcherContext.getInstance().getPriorByType("m_malfunction",
                        (short) 4);
                long ts = System.currentTimeMillis();
                Malfunction.Builder fault = new Malfunction.Builder();
                fault.ts(ts);
                // Falls back to the persisted pvid, then the counter, exactly as the other
                // builders do.
                if (nativePv != null) {
                    fault.pvid(nativePv.pvid);
                    fault.page(nativePv.page);
                } else {
                    int updatePVID = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
                    if (updatePVID == -1) {
                        updatePVID = prevPageViewID.get();
                    }
                    fault.pvid((long) updatePVID);
                    fault.page(prevPageID);
                }
                fault.type(type);
                fault.category(category);
                fault.message(message);
                fault.backtrace(backtrace);
                fault.target(target);
                fault.repeated(repeated);
                fault.realtime(0);

                List<MapFieldEntry> tags = new ArrayList<>();
                for (String key : innerTagMap.keySet()) {
                    Object o = innerTagMap.get(key);
                    String s = TypeConvertUtil.objectToString(o);
                    tags.add(new MapFieldEntry(key, s));
                }

                fault.extra_data(tags);
                List<Malfunction> faults = new ArrayList<>();
                faults.add(fault.build());
                SubPack subPack = new SubPack.Builder().malfunction(faults).build();

                // Priority here is the configured m_malfunction value (fallback 4) without
                // checkPriority.
                malfunctionMessage = new Message("m_malfunction", UBTDataType.m_malfunction.ordinal(), "1", priority, ts, subPack);

                LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke sendMalfunction.");
            } else {
                LogCatUtil.w("UBTMobileAgent", "lose sendMalfunction data, Malfunction type is:" + type);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return malfunctionMessage;
    }

    /**
     * Reuses the ordinary trace builder but places it in the SubPack's privateTrace list with the
     * m_private ordinal. The type string stays "m_trace", so it shares the trace TTL.
     */
    private void makePrivateTrace(String traceCode, Map<String, String> objectMap, short priority) {
        try {
            UserTrace.Builder builder = genTraceBuilder(traceCode, objectMap, priority);
            if (builder != null) {
                List<UserTrace> userTraces = new ArrayList<>();
                userTraces.add(builder.build());
                SubPack subPack = new SubPack.Builder().privateTrace(userTraces).build();
                addPackProtobuf(new Message("m_trace", UBTDataType.m_private.ordinal(), "3",
                        priority, builder.ts, subPack), true);

                LogCatUtil.i("UBTMobileAgent", android.os.Process.myPid() + " invoke privateTrace.");
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Strategy "99" in options forces realtime priority. Otherwise the configured m_trace priority
     * (fallback 6) is used.
     */
    @Override
    public void privateTrace(String traceCode, Map<String, String> objectMap, Map<String, String> options) {
        short priority = DispatcherContext.getInstance().getPriorByType("m_trace", (short) 6);

        if (options != null && !options.isEmpty()) {
            String strategy = options.get("Strategy");
            if (strategy != null && "99".equals(strategy)) {
                priority = Constant.DISPATCH_REALTIME_PRIORITY;
            }
        }

        makePrivateTrace(traceCode, objectMap, priority);
    }

    @Override
    public void trace(String traceCode, Object objectMap) {

        short priority = DispatcherContext.getInstance().getPriorByType("m_trace", (short) 6);


        trace(traceCode, objectMap, priority);
    }

    @Override
    public void trace(String key, Object value, Map<String, String> options) {
        try {
            String PVSpecify = "";
            short strategy = DispatcherContext.getInstance().getPriorByType("m_trace", (short) 6);

            if (options != null && !options.isEmpty()) {
                PVSpecify = options.get("PVSpecify");

                if (PVSpecify != null && PVSpecify.length() >= 1) {
                    // Built first so the current page is the default attribution. A null result,
                    // from invalid input or rate limiting, drops the trace.
                    UserTrace.Builder traceBuilder = genTraceBuilder(key, value, strategy);
                    if (traceBuilder == null) {
                        return;
                    }

                    PageView.Builder pageView = null;
                    // Linear scan comparing keys with equals, so the first matching entry wins.
                    Iterator<Map.Entry<String, PageView.Builder>> it = pvIdentityPvMapping.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, PageView.Builder> entry = it.next();
                        if (PVSpecify.equals(entry.getKey())) {
                            pageView = entry.getValue();
                            break;
                        }
                    }

                    if (pageView != null) {
                        traceBuilder.page(pageView.page);
                        traceBuilder.pvid(pageView.pvid);
                        traceSend(traceBuilder, strategy);
                    } else {
                        PvIdentifyModel pidModel = new PvIdentifyModel(PVSpecify, traceBuilder, strategy);
                        // When 10 traces are already waiting, all of them are sent with their
                        // original attribution before this one is added, so the list never exceeds
                        // 10.
                        if (pvTraceCacheList.size() >= 10) {
                            sendAllTraceCache();
                        }
                        pvTraceCacheList.add(pidModel);
                    }
                } else {
                    // An empty PVSpecify behaves like a plain trace.
                    trace(key, value, strategy);
                }
            } else {
                trace(key, value, strategy);
            }
            LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke trace, specifyValue is:" + PVSpecify);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    @Override
    public void trace(String key, Object value, short priority) {
        try {
            UserTrace.Builder builder = genTraceBuilder(key, value, priority);
            traceSend(builder, priority);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Returns null for a blank code or when checkEvent rejects the event. If a later step throws,
     * the builder is returned with whatever fields were set before the throw.
     */
    private UserTrace.Builder genTraceBuilder(String traceCode, Object objectMap, short priority) {
        UserTrace.Builder userTrace = new UserTrace.Builder();
        try {
            if (traceCode == null || traceCode.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:key为空.Ignore trace event.");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return null;
            }

            if (checkEvent("m_trace")) {
                // The payload object is converted to a string map first, so log_from can be looked
                // up in it and every entry becomes a tag.
                Map<String, String> value = TypeConvertUtil.objectConvertToJson(objectMap);
                // Priority values below 1 become the configured m_trace priority. Realtime means
                // equal to the realtime constant.
                priority = checkPriority("m_trace", priority);
                boolean realTime = (priority == Constant.DISPATCH_REALTIME_PRIORITY);
                long ts = System.currentTimeMillis();
                String nativeValue = TypeConvertUtil.getValueFromTraceObjectMap(value, "log_from");
                PageView pv = null;
                if ("hybrid".equals(nativeValue))
                    pv = hybridPv;
                else if ("crn".equals(nativeValue))
                    pv = reactPv;
                else
                    pv = nativePv;
                if (pv != null) {
                    userTrace.pvid(pv.pvid);
                    userTrace.page(pv.page);
                } else {
                    // Fallback attribution when no snapshot exists for the source: persisted pvid,
                    // then the counter, with prevPageID as the page.
                    int updatetPVID = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
                    if (updatetPVID == -1) {
                        updatetPVID = prevPageViewID.get();
                    }
                    userTrace.pvid((long) updatetPVID);
                    userTrace.page(prevPageID);
                }
                userTrace.ts(ts);
                userTrace.trace_code(traceCode);
                userTrace.realtime(realTime ? 1 : 0);
                List<MapFieldEntry> tags = new ArrayList<>();
                for (Map.Entry<String, String> tag : value.entrySet()) {
                    tags.add(new MapFieldEntry(tag.getKey(), tag.getValue()));
                }
                userTrace.extra_data(tags);


            } else {
                userTrace = null;
                LogCatUtil.w("UBTMobileAgent", "lose trace data, trace key is:" + traceCode);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return userTrace;
    }

    /**
     * Builds a complete m_trace message, with sequence number and header, that is not queued.
     * ipv6Check sends it directly.
     */
    private Message genTraceMessage(String traceCode, Object objectMap) {

        Message traceMessage = null;
        try {
            short priority = DispatcherContext.getInstance().getPriorByType("m_trace", (short) 6);
            UserTrace.Builder userTrace = genTraceBuilder(traceCode, objectMap, priority);
            if (userTrace != null) {
                // This path stamps the sid on the trace itself. Queued traces leave it unset.
                userTrace.sid(WriteSequence.getSidSequenceNum());
                List<UserTrace> userTraces = new ArrayList<>();
                userTraces.add(userTrace.build());
                SubPack subPack = new SubPack.Builder().trace(userTraces).build();
                traceMessage = new Message("m_trace", UBTDataType.m_trace.ordinal(), "3", priority, userTrace.ts, subPack);
                SubPack pack1 = fillCommonDataToProtobuf(traceMessage.getSubPack(), true, vid);
                traceMessage.setSubPack(pack1);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return traceMessage;
    }

    /**
     * Attributes are merged into preAttrMap and sent with the current page's duration metric when
     * that page ends.
     */
    @Override
    @Deprecated
    public void appendCurrentPVAttributes(Map<String, Object> envMap) {
        try {
            if (envMap != null && !envMap.isEmpty()) {
                preAttrMap.putAll(envMap);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    public String getPageID() {
        return prevPageID;
    }

    @Override
    public Map<String, String> getCurrentPage() {
        Map<String, String> pageMap = new HashMap<String, String>();
        String page = "";
        String prevpage = "";
        try {
            pageMap.put("clientcode", clientCode);
            pageMap.put("vid", vid);
            pageMap.put("sid", String.valueOf(WriteSequence.getSidSequenceNum()));
            pageMap.put("pvid", String.valueOf(prevPageViewID.get()));
            if (isHybridPageView.get()) {
                if (isReactPageView.get()) {
                    if (reactPv != null) {
                        page = reactPv.page;
                        prevpage = reactPv.prevpage;
                    }
                } else {
                    if (hybridPv != null) {
                        page = hybridPv.page;
                        prevpage = hybridPv.prevpage;
                    }
                }
            } else {
                if (nativePv != null) {
                    page = nativePv.page;
                    prevpage = nativePv.prevpage;
                }
            }
            pageMap.put("page", page);
            pageMap.put("hybrid", String.valueOf(isHybridPageView));
            pageMap.put("prevpage", prevpage);
            pageMap.put("info", pvAttrMapJson);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage());
        }
        return pageMap;
    }

    public String getVid() {
        return vid;
    }

    public String getClientCode() {
        return clientCode;
    }

    /**
     * The first call performs the full setup. Later calls only update the client code and rebuild
     * the header's cid, appid and vid. The flag flips before setup runs, so a setup that throws is
     * not repeated by calling init again.
     */
    @Override
    public void init(Context context, String appID, String clientCode,
                     boolean runInMainProcess, Environment env) {

        if (!initialized.compareAndSet(false, true)) {
            this.clientCode = clientCode;
            synchronized (meta) {
                glcommonBuilder = updateCommonBuilderClientID(glcommonBuilder, clientCode);
            }
            return;
        }

        this.appID = appID;
        this.clientCode = clientCode;
        this.runInMainProcess = runInMainProcess;
        this.currentEnv = env;
        try {
            // vid must exist before initBaseParameter, because makeCommonBuilder copies it into
            // the header.
            vid = UUIDUtil.generateAndSaveUUID(context.getApplicationContext(), isRunInMainProcess());
            UBTInitiator.getInstance().initializeUBT(context, runInMainProcess, env);
            initBaseParameter(context);
            // Listens for connectivity changes for the rest of the app's life. appTerminated
            // unregisters it in the main process.
            context.registerReceiver(networkChangeReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Throwable e) {
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        }
    }

    @Override
    public void appTerminated() {
        try {
            sendAllTraceCache();
            if (isRunInMainProcess()) {
                updateSessionInfo();
                sendPVDurationMetric();
                WriteSequence.sequenceFileClose();
                DispatcherContext.getInstance().getContext().unregisterReceiver(networkChangeReceiver);
            }
            LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke appTerminated.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    public Environment getCurrentEnv() {
        return currentEnv;
    }

    public boolean isRunInMainProcess() {
        return runInMainProcess;
    }

    /**
     * Snapshot of header data for debug display. uid comes from the "UID" global variable, and
     * currentEnv must be set, so this needs init first.
     */
    public HashMap<String, Object> getCommonDataForDebug() {
        HashMap<String, Object> commonPB = new HashMap<String, Object>();
        Object uid = envMap.get("UID");
        String uidStr = "";
        if (uid != null && uid != "") {
            uidStr = uid.toString();
        }
        commonPB.put("vid", vid);
        commonPB.put("cid", clientCode);
        commonPB.put("uid", uidStr);
        commonPB.put("meta", meta);
        commonPB.put("env", currentEnv.toString());
        commonPB.put("debug", "1");
        commonPB.put("appid", appID);
        commonPB.put("desity", PxDipUtil.getDesity(DispatcherContext.getInstance().getContext()));
        return commonPB;
    }

    public String getSdkVersion() {
        return "3.0.17";
    }

    @Override
    public int createPageviewIdentify() {
        return pvIdentify.incrementAndGet();
    }

    /**
     * Non-main processes read the pvid last persisted by the main process (-1 if none). The main
     * process returns its in-memory counter.
     */
    public int getPrevPageViewID() {
        if (!isRunInMainProcess()) {
            return DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
        }
        return prevPageViewID.get();
    }

    public boolean processURL(String url) {
        return UBTQRDebug.getInstance().processURL(url);
    }


    /**
     * Order matters: the sequence file and loss-metric tags come first, then the persisted pvid
     * and action time, then device metadata, and only then the header, so the header's agent list
     * and vid are filled. The main process then does network-dependent and page-view work on a
     * pool thread.
     */
    private void initBaseParameter(Context context) {
        try {
            WriteSequence.sidFileInit(context);

            MsgLoseMetric.initTag(this.appID, "3.0");

            // The counter object is replaced rather than set. Example: UBT_PVID "41" makes the
            // next page's pvid 42.
            prevPageViewID = new AtomicInteger(DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1));
            lastActionTime = DispatcherContext.getInstance().getConfigLong("UBT_LAST_ACTIONTIME", 0L);
            // 通过系统接口收集机器信息存入上下文
            addMeta(context);
            glcommonBuilder = makeCommonBuilder();

            if (runInMainProcess) {
                // Runs off the calling thread so proxy, MAC and CDN queries do not block init.
                UBTThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 更新代理信息
                            String startProxy = SystemInfoMetric.getProxy(context);
                            synchronized (meta) {
                                glcommonBuilder = updateCommonBuilderMeta(glcommonBuilder, "proxy", startProxy);
                            }

                            // 自动发送app_launch事件
                            getInstance().startPageView("$app_launch");

                            String mac = SystemInfoMetric.getMacAddressAboveSDK23();
                            if (!TextUtils.isEmpty(mac)) {
                                // The MAC goes into the meta map only. The header's agent list,
                                // already built, is not rebuilt here.
                                synchronized (meta) {
                                    meta.put("mac", mac);
                                }
                            }
                            DispatcherContext.getInstance().genUBTRandom();

                            //初始化CDN检查机制.
                            if (NetworkUtil.isNetworkConnected(context)) {
                                // The CDN check is set up only when a network is connected at this
                                // moment.
                                CDNCheck.getInstance().init(context);
                            }
                            LoadTimeMetric.getInstance().init(context, lastActionTime);
                            ANRMetric.startANRWatch();
                        } catch (Throwable t) {
                            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
                        }
                    }
                });

                // Runs on the calling thread, unlike the pool work above.
                UBTQRDebug.getInstance().debugModelAlert();
            }
        } catch (Throwable e) {

            // If setup threw partway, a vid and a header are still ensured, so later events can be
            // stamped.
            if (TextUtils.isEmpty(vid)) {
                vid = UUIDUtil.generateAndSaveUUID(context.getApplicationContext(), isRunInMainProcess());
            }

            // A null agent list means the header was never built from metadata.
            if (glcommonBuilder.agent == null) {
                glcommonBuilder = makeCommonBuilder();
            }
            LogCatUtil.e("UBTMobileAgent", e.getMessage(), e);
        }
    }


    /**
     * Merges system info into meta. This happens during init, before the header is built from it.
     */
    private void addMeta(Context context) {
        Map<String, String> changeMeta = SystemInfoMetric.getSystemInfo(context);
        meta.putAll(changeMeta);
    }

    /**
     * Attaches the header, updates prevPageID only after the builder took the old value as
     * prevpage, remembers the page for its duration metric, queues it, and persists the new pvid
     * for other processes and the next start.
     */
    private void pageViewSend(PageView.Builder pvBuilder, String specifyValue, long ts) {
        if (pvBuilder == null) {
            return;
        }

        try {
            List<PageView> pvs = new ArrayList<>();
            pvs.add(pvBuilder.build());
            SubPack subPack = new SubPack.Builder().pv(pvs).build();
            subPack = fillCommonDataToProtobuf(subPack, true, vid);
            prevPageID = specifyValue;
            // The stored pack carries this page's ts. sendPVDurationMetric measures the page's
            // duration from it.
            pvUBTDataHolder.push(subPack);

            short priority = DispatcherContext.getInstance().getPriorByType("m_pv",
                    (short) 10);

            addPackProtobuf(new Message("m_pv", UBTDataType.m_pv.ordinal(), "2", priority, ts, subPack), true);

            DispatcherContext.getInstance().updateConfig("UBT_PVID", String.valueOf(prevPageViewID.get()));
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage());
        }
    }

    /**
     * Pops the most recent page view and sends now minus its ts as a duration metric. Example: ts
     * 1000 and now 4500 give 3500 ms. Because it pops, each page is measured once: before the next
     * page is built, or at appTerminated.
     */
    private void sendPVDurationMetric() {
        try {
            if (!pvUBTDataHolder.isEmpty()) {
                long td = System.currentTimeMillis();
                SubPack subPack = pvUBTDataHolder.pop();
                if (subPack.pv.size() >= 1) {
                    Map<String, String> pvAttributes = new HashMap<String, String>();

                    // Reads the first page view out of a builder copy of the popped pack.
                    PageView pv = new SubPack.Builder(subPack).pv.get(0);
                    pvAttributes.put("pagecode", pv.page);
                    long page_duration = td - pv.ts;
                    if (preAttrMap.size() > 0) {
                        // Deprecated extra attributes are attached once to this duration and then
                        // discarded.
                        pvAttributes.putAll(TypeConvertUtil.hashMapConvert(preAttrMap));
                        preAttrMap.clear();
                    }
                    // Goes through sendMetric and checkEvent, so the duration is dropped when rate
                    // limits reject it.
                    sendMetric("fx.ubt.mobile.pv.duration", Long.valueOf(page_duration), pvAttributes);
                }
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage());
        }
    }

    /***************************
     * PageView Specify FunctionBlock  *
     ***************************/

    @Override
    public int startPageView(String pageID) {
        return startPageView(pageID, null);
    }

    /**
     * Returns the counter after the attempt. When the page view is rejected, that is the unchanged
     * previous pvid.
     */
    @Override
    public int startPageView(String pageID, Map<String, Object> envMap) {
        try {
            PageView.Builder thisPV = genPVBuilder(pageID, envMap);
            if (thisPV != null) {
                final long ts = thisPV.ts;
                pageViewSend(thisPV, pageID, ts);

                LogCatUtil.i("UBTMobileAgent", android.os.Process.myPid() + " invoke pageView.");
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return prevPageViewID.get();
    }

    @Override
    public int startPageView(String pageID, Map<String, Object> envMap, Map<String, String> options) {
        try {
            if (options == null || options.isEmpty()) {
                startPageView(pageID, envMap);
                return prevPageViewID.get();
            }
            String specifyValue = options.get("PVSpecify");
            if (specifyValue != null && specifyValue.length() >= 1) {
                PageView.Builder thisPV = genPVBuilder(pageID, envMap);
                if (thisPV != null) {
                    pvIdentityPvMapping.put(specifyValue, thisPV);
                    final long ts = thisPV.ts;
                    pageViewSend(thisPV, pageID, ts);
                    // Also sends waiting traces for other keys that are older than 5 seconds.
                    processTraceCacheList(specifyValue, thisPV);

                    LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke pageView, specifyValue is:" + specifyValue);
                } else {
                    LogCatUtil.d("UBTMobileAgent", "genPVBuilder is null, so discard this pv, specifyValue is:" + specifyValue);
                }
            } else {
                startPageView(pageID, envMap);
                return prevPageViewID.get();
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return prevPageViewID.get();
    }

    /**
     * Returns null for a blank pageID, a non-main process or a checkEvent rejection. Otherwise it
     * ends the previous page's duration, records attributes, advances the counter and stores a
     * snapshot. Example: counter 5 and prevPageID "home" give pvid 6, prevpvid 5, prevpage "home".
     */
    private PageView.Builder genPVBuilder(String pageID, Map<String, Object> envMap) {
        PageView.Builder pvBuilder = new PageView.Builder();
        try {
            if (pageID == null || pageID.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "pageID为空,忽略 m_pv");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return null;
            }
            if (!isRunInMainProcess()) {
                LogCatUtil.w("UBTMobileAgent", "pageView只能主进程进行调用...");
                return null;
            }

            if (!checkEvent("m_pv")) {
                return null;
            }

            DebugUtil.showPageId(pageID);

            // A native page view clears the hybrid flag, so getCurrentPage reports the native
            // snapshot.
            isHybridPageView.compareAndSet(true, false);
            // Must run before this page is pushed by pageViewSend, so the pop measures the page
            // being left.
            sendPVDurationMetric();
            Map<String, Object> attributes = null;
            if (envMap == null) {
                attributes = new HashMap<String, Object>();
            } else {
                attributes = new HashMap<String, Object>(envMap);
            }
            // A null map records "", while an empty map is serialised as "{}".
            if (envMap == null) {
                pvAttrMapJson = "";
            } else {
                pvAttrMapJson = JSON.toJSONString(attributes);
            }


            // Read before the increment below, so prevpvid is the page being left.
            int updatetedPrevPVID = prevPageViewID.get();
            long ts = System.currentTimeMillis();

            pvBuilder.ts(ts);
            pvBuilder.page(pageID);
            pvBuilder.pvid((long) prevPageViewID.incrementAndGet());
            pvBuilder.prevpvid((long) updatetedPrevPVID);
            pvBuilder.prevpage(prevPageID);
            pvBuilder.realtime(0);
            pvBuilder.duration(0L);

            List<MapFieldEntry> tags = new ArrayList<>();
            for (String key : attributes.keySet()) {
                Object o = attributes.get(key);
                String s = TypeConvertUtil.objectToString(o);
                tags.add(new MapFieldEntry(key, s));
            }

            pvBuilder.extra_data(tags);
            // Only the snapshot for this page's source is replaced. The other two keep their last
            // page.
            String dataFrom = String.valueOf(attributes.get("log_from"));
            if ("hybrid".equals(dataFrom)) {
                hybridPv = pvBuilder.build();
            } else if ("crn".equals(dataFrom)) {
                reactPv = pvBuilder.build();
            } else {
                nativePv = pvBuilder.build();
            }
            LogCatUtil.i("UBTMobileAgent", android.os.Process.myPid() + " invoke genPVBuilder. pageID is:" + pageID);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        // If a step throws after validation, the partly filled builder is still returned and sent.
        return pvBuilder;
    }

    @Override
    public UBTObject traceWithCode(String traceCode) {
        UBTObject obj = null;
        try {
            short strategy = DispatcherContext.getInstance().getPriorByType("m_trace", (short) 6);
            obj = new UBTObject(traceCode, strategy);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return obj;
    }

    @Override
    public void trackMonitor(String metricName, Number value, Map<String, ? extends Object> tagMap) {


        try {
            if (metricName == null || value == null || metricName.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:name,value为空.Ignore trackMonitor event.");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            if (checkEvent("m_monitor")) {
                short priority = DispatcherContext.getInstance().getPriorByType("m_monitor",
                        Constant.DISPATCH_REALTIME_PRIORITY);

                Map<String, Object> innerTagMap = null;
                if (tagMap == null) {
                    innerTagMap = new HashMap<String, Object>();
                } else {
                    innerTagMap = new HashMap<String, Object>(tagMap);
                }

                long ts = System.currentTimeMillis();
                Monitor.Builder monitor = new Monitor.Builder();
                monitor.ts(ts);

                String dataFrom = String.valueOf(innerTagMap.get("log_from"));
                PageView pv = null;
                if ("hybrid".equals(dataFrom))
                    pv = hybridPv;
                else if ("crn".equals(dataFrom))
                    pv = reactPv;
                else
                    pv = nativePv;
                if (pv != null) {
                    monitor.pvid(pv.pvid);
                    monitor.page(pv.page);
                } else {
                    int updatePVID = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
                    if (updatePVID == -1) {
                        updatePVID = prevPageViewID.get();
                    }
                    monitor.pvid((long) updatePVID);
                    monitor.page(prevPageID);
                }
                monitor.metric_name(metricName);
                monitor.metric_value(value.doubleValue());
                monitor.realtime(1);

                List<MapFieldEntry> tags = new ArrayList<>();
                for (String key : innerTagMap.keySet()) {
                    Object o = innerTagMap.get(key);
                    String s = TypeConvertUtil.objectToString(o);
                    tags.add(new MapFieldEntry(key, s));
                }
                monitor.tags(tags);
                List<Monitor> monitors = new ArrayList<>();
                monitors.add(monitor.build());
                SubPack subPack = new SubPack.Builder().monitor(monitors).build();

                // Label "1" here, as for malfunctions and hybrid data, where metrics and traces
                // use "3".
                addPackProtobuf(new Message("m_monitor", UBTDataType.m_monitor.ordinal(), "1", priority, ts, subPack), true);
                LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke trackMonitor. name:" + metricName + " value:" + value);
            } else {
                LogCatUtil.w("UBTMobileAgent", "lose trackMonitor data, Monitor key is:" + metricName);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Releases waiting traces. Those whose key matches get the new page's page and pvid. Others
     * are sent with their original attribution once older than 5000 ms, and the rest keep waiting.
     * Example: a trace with ts 10000 stays when now is 14000, and is sent and removed when now is
     * 16000.
     */
    private void processTraceCacheList(String pidValue, PageView.Builder pv) {
        try {
            long currentTimestamp = System.currentTimeMillis();
            Iterator<PvIdentifyModel> pitList_iterator = pvTraceCacheList.iterator();

            while (pitList_iterator.hasNext()) {
                PvIdentifyModel pvIdentifyModel = pitList_iterator.next();

                UserTrace.Builder traceBuilder = pvIdentifyModel.getTraceBuilder();

                if (pidValue.equals(pvIdentifyModel.getIdentify())) {
                    traceBuilder.page(pv.page);
                    traceBuilder.pvid(pv.pvid);
                    traceSend(traceBuilder, pvIdentifyModel.getTracePriority());
                } else {
                    // 未过期的缓存继续等待对应的PV
                    if (currentTimestamp - traceBuilder.ts <= 5000L) {
                        // Skips the remove below, so unexpired traces stay in the list.
                        continue;
                    }
                    traceSend(traceBuilder, pvIdentifyModel.getTracePriority());
                }
                pitList_iterator.remove();
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage());
        }
    }

    /**
     * Sends every waiting trace with the attribution it got when created, and empties the list. It
     * has no catch of its own, so an exception reaches the caller's handler.
     */
    private void sendAllTraceCache() {
        Iterator<PvIdentifyModel> pitList_iterator = pvTraceCacheList.iterator();
        while (pitList_iterator.hasNext()) {
            PvIdentifyModel eventIdentify = pitList_iterator.next();
            UserTrace.Builder traceBuilder = eventIdentify.getTraceBuilder();

            traceSend(traceBuilder, eventIdentify.getTracePriority());
            pitList_iterator.remove();
        }
    }

    /**
     * Wraps a single trace in a SubPack and queues it as m_trace with the trace's own ts as offer
     * time.
     */
    private void traceSend(UserTrace.Builder traceBuilder, short priority) {
        if (traceBuilder == null) {
            return;
        }

        try {
            List<UserTrace> traces = new ArrayList<>();
            traces.add(traceBuilder.build());
            SubPack subPack = new SubPack.Builder().trace(traces).build();
            addPackProtobuf(new Message("m_trace", UBTDataType.m_trace.ordinal(), "3", priority, traceBuilder.ts, subPack), true);
            LogCatUtil.i("UBTMobileAgent", android.os.Process.myPid() + " invoke trace.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }


    /***************************
     * Internal FunctionBlock  *
     ***************************/
    private boolean checkEvent(String eventType) {

        // With the limit switch on, no counters are touched and every event passes.
        if (closeUBTLimit) {
            return true;
        }

        // Nothing is accepted until DispatcherContext reports init complete, or while the
        // server-side disable switch is set.
        if (!DispatcherContext.getInstance().contextInitHasComplete()
                || DispatcherContext.getInstance().addEventDisabled()) {
            LogCatUtil.e("UBTMobileAgent", "Context Init not Complete or Server Set UBT-SDK DISABLED....." + "" + "Event type:" + eventType);
            return false;
        }
        boolean flag = true;
        boolean repeatFlag = true;
        // Consecutive events of the same type (ignoring case) are counted, and those past
        // EVENT_THRESHOLD_MAXREPEAT (default 200) are marked rejected. Only the first 10 over the
        // limit report loss. Example: with 200, the 201st through 210th report, and the 211th
        // onward are dropped silently.
        if (prevEventType != null && prevEventType.equalsIgnoreCase(eventType)) {
            long maxRepeatCount = maxRepeatStat.incrementAndGet();
            long maxRepeatConfig = DispatcherContext.getInstance().getConfigLong("EVENT_THRESHOLD_MAXREPEAT",
                    200L);
            if (maxRepeatCount > maxRepeatConfig) {
                if (maxRepeatCount <= maxRepeatConfig + 10) {
                    sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.Repeat_Num.incrementAndGet(), MsgLoseMetric.RepeatMetricTag);
                }
                repeatFlag = false;
            }
        } else {
            // A different type starts a new run with a count of 1.
            prevEventType = eventType;
            maxRepeatStat.getAndSet(1);
        }

        // The first event of each new second resets both counters and is accepted, even if the
        // repeat check above marked it rejected.
        long nowSecond = System.currentTimeMillis() / 1000;
        if (nowSecond > currentStatSecond) {
            // 新的一秒开始时重置计数
            currentStatSecond = nowSecond;
            maxPerSecondStat.getAndSet(0);
            maxRepeatStat.getAndSet(1);
        } else {
            // Within the same second, events past EVENT_THRESHOLD_MAXPERSECOND (default 300) are
            // rejected, and the first 10 over report loss. Otherwise the repeat check decides.
            long maxPerSecondConfig = DispatcherContext.getInstance().getConfigLong("EVENT_THRESHOLD_MAXPERSECOND",
                    300L);
            long maxPerSecondCount = maxPerSecondStat.incrementAndGet();
            if (maxPerSecondCount > maxPerSecondConfig) {
                if (maxPerSecondCount <= maxPerSecondConfig + 10) {
                    sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.MaxPerSec_Num.incrementAndGet(), MsgLoseMetric.MaxPerSecMetricTag);
                }
                flag = false;
            } else {
                flag = repeatFlag;
            }
        }
        if (!flag) {
            LogCatUtil.w("UBTMobileAgent", "用户操作频率达到的限流配置");
        }
        return flag;
    }

    /**
     * Two attribution paths. An option map missing any of sid, pvid, page or vid attributes the
     * metric to the current page (by log_from) with the global vid. A map with all four uses them
     * as given, with the supplied vid passed to the header. No checkEvent runs here.
     */
    private void addMetricEvent(String metricName, double value, Map<String, String> option) {
        short priority = DispatcherContext.getInstance().getPriorByType("m_metric", (short) 3);

        long ts = System.currentTimeMillis();

        if (isNativeDeltaMetric(option)) {
            PageView pv = null;
            // A null or empty option map goes straight to the native snapshot.
            if (option != null && !option.isEmpty()) {
                String dataFrom = String.valueOf(option.get("log_from"));
                if ("hybrid".equals(dataFrom))
                    pv = hybridPv;
                else if ("crn".equals(dataFrom))
                    pv = reactPv;
                else
                    pv = nativePv;
            } else {
                pv = nativePv;
            }
            long pvid;
            String page;
            if (pv != null) {
                pvid = pv.pvid;
                page = pv.page;
            } else {
                // Fallback when no snapshot exists: persisted pvid, then counter, with prevPageID
                // as the page.
                pvid = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);
                if (pvid == -1) {
                    pvid = prevPageViewID.get();
                }
                page = prevPageID;
            }

            UserMetric metric = genMetricBodyData(pvid, page, metricName, value, option);
            UserMetric metricBuilder = new UserMetric.Builder(metric).build();

            List<UserMetric> metrics = new ArrayList<>();
            metrics.add(metricBuilder);

            SubPack subPack = new SubPack.Builder().metric(metrics).build();
            addPackProtobuf(new Message("m_metric", UBTDataType.m_metric.ordinal(), "3", priority, ts, subPack), true);
        } else {
            // All four keys are known to be non-empty here. Non-numeric pvid or sid throws
            // NumberFormatException, which the calling method's catch logs, and no metric is sent.
            int pvid = TextUtils.isEmpty(option.get("pvid")) ? -1 : Integer.parseInt(option.get("pvid"));
            String page = TextUtils.isEmpty(option.get("page")) ? "-1" : option.get("page");
            String vid = !TextUtils.isEmpty(option.get("vid")) ? option.get("vid") : "-1";
            int sid = TextUtils.isEmpty(option.get("sid")) ? -1 : Integer.parseInt(option.get("sid"));

            UserMetric metric = genMetricBodyData(pvid, page, metricName, value, option);
            UserMetric metricBuilder = new UserMetric.Builder(metric).sid((long) sid).build();

            List<UserMetric> metrics = new ArrayList<>();
            metrics.add(metricBuilder);

            SubPack subPack = new SubPack.Builder().metric(metrics).build();
            // The supplied vid reaches fillCommonDataToProtobuf, which copies it into the header
            // only while the header's vid is still empty.
            addPackProtobuf(new Message("m_metric", UBTDataType.m_metric.ordinal(), "3", priority, ts, subPack), false, vid);

        }
    }

    /**
     * True, meaning the current page is used, when the map is null or empty or any of the four
     * attribution keys is empty.
     */
    private boolean isNativeDeltaMetric(Map<String, String> option) {
        boolean metricSource = (option == null || option.isEmpty()
                || TextUtils.isEmpty(option.get("sid"))
                || TextUtils.isEmpty(option.get("pvid"))
                || TextUtils.isEmpty(option.get("page"))
                || TextUtils.isEmpty(option.get("vid")));
        return metricSource;
    }

    /**
     * Every option entry, including the attribution keys, becomes a tag. Values come from a String
     * map, so the cast holds.
     */
    private UserMetric genMetricBodyData(long pvid, String page, String name, double value, Map<String,
            String> tagMap) {

        Map<String, Object> innerTagMap = null;
        if (tagMap == null) {
            innerTagMap = new HashMap<String, Object>();
        } else {
            innerTagMap = new HashMap<String, Object>(tagMap);
        }


        UserMetric.Builder usermetric = new UserMetric.Builder();
        long ts = System.currentTimeMillis();
        usermetric.ts(ts);
        usermetric.pvid(pvid);
        usermetric.page(page);
        usermetric.metric_name(name);
        usermetric.metric_value(value);
        usermetric.realtime(0);

        List<MapFieldEntry> tags = new ArrayList<>();
        for (String key1 : innerTagMap.keySet()) {
            String s = (String) innerTagMap.get(key1);
            tags.add(new MapFieldEntry(key1, s));
        }
        usermetric.tags(tags);

        return usermetric.build();
    }

    /**
     * Expiry is offer time plus the TTL configured for the message's type name. Example: offer
     * 1000 and TTL 60000 give expiry 61000.
     */
    private void addToProtobufSend(Message message, boolean isUseGlobalVid) {
        long expire = DispatcherContext.getInstance().getTTLByType(message.getType());
        message.setExpireTime(message.getOfferTime() + expire);
        Collector.getInstance().enqueue(message);
    }

    /**
     * Used for metrics carrying a caller-supplied vid. The other overload uses the global vid.
     */
    private void addPackProtobuf(Message message, boolean isUseGlobalVid, String metricVid) {
        SubPack subPack = fillCommonDataToProtobuf(message.getSubPack(), isUseGlobalVid, metricVid);
        message.setSubPack(subPack);
        addToProtobufSend(message, false);
    }


    private void addPackProtobuf(Message message, boolean isUseGlobalVid) {
        SubPack subPack = fillCommonDataToProtobuf(message.getSubPack(), isUseGlobalVid, vid);
        message.setSubPack(subPack);
        addToProtobufSend(message, false);
    }

    /**
     * Under the meta lock, builds the header if missing, copies in the vid if the header's vid is
     * empty, and adds the agent list once metadata exists. It then returns a copy of the pack with
     * that header. If anything throws, the result is null.
     */
    private com.ctrip.ubt.protobuf.Package.SubPack fillCommonDataToProtobuf(com.ctrip.ubt.protobuf.Package.SubPack pack, boolean isUseGlobalVid, String metricVid) {

        com.ctrip.ubt.protobuf.Package.SubPack subPack = null;
        try {

            synchronized (meta) {
                if (glcommonBuilder == null) {
                    glcommonBuilder = makeCommonBuilder();
                } else {
                    // 防止未能实时取得vid情况，再次获取
                    if (!TextUtils.isEmpty(metricVid) && TextUtils.isEmpty(glcommonBuilder.vid)) {
                        glcommonBuilder.vid(metricVid);
                    }

                    // The agent list is null when the header was built while meta was empty, so it
                    // is added here once metadata arrives.
                    if (!meta.isEmpty() && glcommonBuilder.agent == null) {
                        glcommonBuilder.agent(makeCommonAgent());
                    }

                }
                subPack = new SubPack.Builder(pack).common(glcommonBuilder.build()).build();
            }

        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return subPack;
    }

    /**
     * Returns null, not an empty list, when meta is empty. That leaves the header's agent list
     * null, so fillCommonDataToProtobuf retries later.
     */
    private List<MapFieldEntry> makeCommonAgent() {
        List<MapFieldEntry> agents = null;
        if (meta != null && !meta.isEmpty()) {
            agents = new ArrayList<>();
            for (String key : meta.keySet()) {
                String s = meta.get(key);
                agents.add(new MapFieldEntry(key, s));
            }
        }
        return agents;
    }

    /**
     * Builds a header from appid, vid, cid and meta. Used at init and whenever the shared header
     * is missing.
     */
    private Common.Builder makeCommonBuilder() {
        Common.Builder builder = new Common.Builder();
        try {
            builder.appid(appID);
            builder.vid(vid);
            builder.cid(clientCode);
            builder.agent(makeCommonAgent());
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return builder;
    }

    /**
     * Zero or negative priorities fall back to the type's configured priority. Positive values
     * pass through unchanged.
     */
    private short checkPriority(String eventType, short priority) {
        if (priority < 1) {
            priority = DispatcherContext.getInstance().getPriorByType(eventType);
        }
        return priority;
    }

    /**
     * Each update helper rebuilds from build() into a new builder and returns it, and callers swap
     * it in under the meta lock. This one resets cid, appid and vid.
     */
    private Common.Builder updateCommonBuilderClientID(Common.Builder commonBuilder, String clientCode) {
        Common.Builder build1 = new Common.Builder(commonBuilder.build());
        try {
            build1.cid(clientCode);
            build1.appid(appID);
            build1.vid(vid);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return build1;
    }

    /**
     * Removes the last agent entry with the key and appends the new pair. Example: [os=x, proxy=a]
     * with proxy=b becomes [os=x, proxy=b]. When the header has no agent list, nothing is added.
     */
    private Common.Builder updateCommonBuilderMeta(Common.Builder commonBuilder, String key, String value) {
        Common.Builder build1 = new Common.Builder(commonBuilder.build());

        try {
            if (!TextUtils.isEmpty(key)) {

                List<MapFieldEntry> agents = build1.agent;
                if (agents != null) {
                    int index = -1;
                    for (int i = 0; i < agents.size(); i++) {
                        MapFieldEntry value1 = agents.get(i);
                        if (key.equals(value1.key)) {
                            index = i;
                        }
                    }

                    if (index >= 0)
                        agents.remove(index);
                    agents.add(new MapFieldEntry(key, value));
                }
                build1.agent(agents);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return build1;
    }

    /**
     * Same replace-and-append as for proxy, fixed to the "access" key. A null agent list also
     * means no entry is added.
     */
    private Common.Builder updateCommonBuilderNetwork(Common.Builder build, String access) {
        Common.Builder build1 = new Common.Builder(build.build());
        try {
            List<MapFieldEntry> agents = build1.agent;
            if (agents != null) {
                int index = -1;
                for (int i = 0; i < agents.size(); i++) {
                    MapFieldEntry value1 = agents.get(i);
                    if ("access".equals(value1.key)) {
                        index = i;
                    }
                }
                if (index >= 0)
                    agents.remove(index);
                agents.add(new MapFieldEntry("access", access));
            }
            build1.agent(agents);
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return build1;
    }

    /**
     * Replaces custvars with every global variable, stringified so null becomes "null", and resets
     * appid and vid. An empty envMap leaves the copy unchanged.
     */
    private Common.Builder updateCommonBuilderEnv(Common.Builder build) {
        Common.Builder build1 = new Common.Builder(build.build());
        try {
            if (envMap != null && !envMap.isEmpty()) {
                List<MapFieldEntry> variables = new ArrayList<>();
                for (String key : envMap.keySet()) {
                    variables.add(new MapFieldEntry(key, String.valueOf(envMap.get(key))));
                }
                build1.custvars(variables);
                build1.appid(appID);
                build1.vid(vid);
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return build1;
    }

    @Override
    public void setGlobalVars(Map<String, Object> map) {
        try {
            if (map != null && !map.isEmpty()) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey())) {
                        envMap.put(entry.getKey(), entry.getValue());
                    }
                }
                synchronized (meta) {
                    glcommonBuilder = updateCommonBuilderEnv(glcommonBuilder);
                }
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    @Override
    public void sendDeltaMetric(String metricName, double value, Map<String, String> options) {
        try {
            if (TextUtils.isEmpty(metricName) || Math.abs(value) > Double.MAX_VALUE) {
                LogCatUtil.e("UBTMobileAgent", "metricName为空或者curValue值溢出,忽略 sendDeltaMetric");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            if (checkEvent("m_metric")) {
                double delta = DeltaMetricModel.initOrUpdateDeltaMetric(metricName, value);
                if (Math.abs(delta) > Double.MAX_VALUE) {
                    LogCatUtil.e("UBTMobileAgent", "sendDeltaMetric deltaValue值溢出,忽略 sendDeltaMetric");
                    sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                    return;
                }
                addMetricEvent(metricName, delta, options);
                LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke sendDeltaMetric.");
            }

        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    /**
     * Records the starting value only. Nothing is sent and checkEvent is not consulted.
     */
    @Override
    public void initDeltaMetric(String metricName, double initValue) {
        try {
            if (TextUtils.isEmpty(metricName) || Math.abs(initValue) > Double.MAX_VALUE) {
                LogCatUtil.e("UBTMobileAgent", "metricName为空或者initValue值溢出,忽略 initDeltaMetric");
                sendMonitorMetric("fx.ubt.mobile.dataloss", MsgLoseMetric.ERRORArg_Num.incrementAndGet(), MsgLoseMetric.ErrorArgMetricTag);
                return;
            }

            DeltaMetricModel.initOrUpdateDeltaMetric(metricName, initValue);
            LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke initDeltaMetric.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }

    @Override
    public void updateClientCode(String clientCode) {
        this.clientCode = clientCode;
        synchronized (meta) {
            this.glcommonBuilder = updateCommonBuilderClientID(glcommonBuilder, clientCode);
        }
    }

    @Override
    public String startHybridPage(String jsPageID) {
        Map<String, Object> last = new HashMap<String, Object>();
        // A hybrid page clears the React flag, so getCurrentPage reports the hybrid snapshot.
        isHybridPageView.compareAndSet(false, true);
        isReactPageView.compareAndSet(true, false);
        last.put("ver", "1.0");
        last.put("vid", vid);
        // Takes a fresh sequence number for the new page.
        last.put("sid", String.valueOf(WriteSequence.createSidNumForPV()));
        last.put("ppi", prevPageID);
        // Read before the increment on the next line, so ppv (and the page view's prevpvid) is the
        // page being left and pvid is the new one.
        int prevPvid = getPrevPageViewID();
        last.put("ppv", String.valueOf(prevPvid));
        last.put("pvid", String.valueOf(prevPageViewID.incrementAndGet()));
        last.put("seq", String.valueOf(0));
        PageView.Builder pvBuilder = new PageView.Builder();
        pvBuilder.page(jsPageID);
        pvBuilder.pvid((long) prevPageViewID.get());
        pvBuilder.prevpvid((long) prevPvid);
        pvBuilder.prevpage(prevPageID);
        hybridPv = pvBuilder.build();
        prevPageID = jsPageID;
        DispatcherContext.getInstance().updateConfig("UBT_PVID", String.valueOf(prevPageViewID.get()));

        LogCatUtil.i("UBTMobileAgent", "Start Hybrid Page" + " Json:" + JSON.toJSONString(last) + "\n");
        return JSON.toJSONString(last);
    }

    /**
     * Decodes one JS SDK record: "c" is a JSON array whose elements 1 and 2 are overwritten with
     * vid and sid and whose element 3 carries the JS pv code, "d" is the data, and "dataType",
     * "category" and "priority" steer handling. "uinfo" starts a new page. Other types are
     * attributed to the current hybrid or React page. Returns true once queued and false on any
     * exception, such as malformed JSON.
     */
    private boolean track_ubt_js_sdk(String code, Map data) {
        try {
            isHybridPageView.compareAndSet(false, true);
            Map<String, Object> jsDataMap = null;
            if (data == null) {
                jsDataMap = new HashMap<String, Object>();
            } else {
                jsDataMap = new HashMap<String, Object>(data);
            }
            int updatePVID = DispatcherContext.getInstance().getConfigInt("UBT_PVID", -1);

            // The priority text is parsed as a float and rounded, so "2.6" becomes 3, and 0 or
            // below becomes the configured m_hybrid priority. An empty string gives 4. Non-numeric
            // text throws and the call returns false.
            String priorityString = TypeConvertUtil.objectToString(jsDataMap.get("priority"));

            short priority;
            if (!"".equals(priorityString)) {
                priority = checkPriority("m_hybrid",
                        (short) Math.round(Float.parseFloat(priorityString)));
            } else {
                priority = 4;
            }

            long ts = System.currentTimeMillis();
            boolean realtime = priority == Constant.DISPATCH_REALTIME_PRIORITY;
            String dataType = TypeConvertUtil.objectToString(jsDataMap.get("dataType"));

            String category = TypeConvertUtil.objectToString(jsDataMap.get("category"));
            // Category "crn" routes the record to the React snapshot. Anything else uses the
            // hybrid one.
            boolean isReact = "crn".equals(category);
            // Without a persisted pvid, the in-memory counter is used as the default.
            if (updatePVID == -1) {
                updatePVID = prevPageViewID.get();
            }
            String tvid = vid;
            long tsid = WriteSequence.getSidSequenceNum();

            Hybrid.Builder hybrid = new Hybrid.Builder();
            hybrid.ts(ts);
            hybrid.type(dataType);
            hybrid.realtime(realtime ? 1 : 0);

            JSONArray allParts = JSON.parseArray(TypeConvertUtil.objectToString(jsDataMap.get("c")));
            // "c" must have at least four elements. A shorter array throws and the call returns
            // false.
            String currentPageId = allParts.getString(0);
            String jsData = TypeConvertUtil.objectToString(jsDataMap.get("d"));

            String jspvcode = allParts.getString(3);

            // A new JS page takes a fresh sid, rewrites the d array's prevpage and prevpvid,
            // advances the counter and records the JS code's mapping. It also replaces the React
            // or hybrid snapshot and reads attributes from element 36 when present.
            if ("uinfo".equals(dataType)) {
                tsid = WriteSequence.createSidNumForPV();
                JSONArray uinfo_data = JSON.parseArray(jsData);
                int updatedPVID = getPrevPageViewID();
                // Requires the uinfo array to have at least three elements, since positions 1 and
                // 2 are overwritten.
                uinfo_data.set(1, prevPageID);
                uinfo_data.set(2, String.valueOf(updatedPVID));
                jsData = uinfo_data.toJSONString();
                // Read after getPrevPageViewID above, so the new pvid is one more than the counter
                // at that moment.
                updatePVID = prevPageViewID.incrementAndGet();
                hybridPvMapping.put(jspvcode, String.valueOf(updatePVID));
                allParts.set(3, String.valueOf(updatePVID));
                PageView.Builder pvBuilder = new PageView.Builder();
                pvBuilder.page(currentPageId);
                pvBuilder.pvid((long) updatePVID);
                pvBuilder.prevpvid((long) updatedPVID);
                pvBuilder.prevpage(prevPageID);
                if (isReact) {
                    isReactPageView.compareAndSet(false, true);
                    reactPv = pvBuilder.build();
                } else {
                    isReactPageView.compareAndSet(true, false);
                    hybridPv = pvBuilder.build();
                }
                if (uinfo_data.size() >= 37) {
                    pvAttrMapJson = uinfo_data.getString(36);
                } else {
                    pvAttrMapJson = "";
                }

                DebugUtil.showPageId(currentPageId);
            } else {
                // Defaults to the persisted or counter pvid, and is overridden by the snapshot for
                // this record's source when one exists.
                String newpvid = String.valueOf(updatePVID);
                if (isReact) {
                    if (reactPv != null) {
                        newpvid = String.valueOf(reactPv.pvid);
                    }
                } else {
                    if (hybridPv != null) {
                        newpvid = String.valueOf(hybridPv.pvid);
                    }
                }

                if ("t".equals(dataType)) {
                    Map<String, Object> tData = JSON.parseObject(jsData);

                    // Builds "vid.sid.pvid". Example: vid "abc", sid 12 and pvid 9 give
                    // "abc.12.9".
                    String page = String.format("%s.%s.%s", tvid, String.valueOf(tsid), newpvid);
                    tData.put("pv", page);
                    tData.put("pi", currentPageId);

                    List<Map<String, Object>> list = new ArrayList<>();
                    list.add(tData);
                    jsData = JSON.toJSONString(list);

                } else if ("restiming".equals(dataType)) {
                    JSONObject rtData = JSON.parseObject(jsData);
                    List<JSONObject> list = new ArrayList<>();
                    list.add(rtData);
                    jsData = JSON.toJSONString(list);
                }

                // A pvid mapped from the JS page code takes precedence over the snapshot's pvid
                // for element 3.
                String pvid = getMappingNativePvid(jspvcode);
                if (!"".equals(pvid)) {
                    allParts.set(3, pvid);

                } else {
                    allParts.set(3, newpvid);
                }
            }
            allParts.set(1, tvid);
            allParts.set(2, String.valueOf(tsid));

            hybrid.common(allParts.toJSONString());
            // The message pvid is the snapshot's pvid when one exists, so uinfo uses the page just
            // built.
            long realpvID = updatePVID;
            if (isReact) {
                if (reactPv != null) {
                    realpvID = (long) reactPv.pvid;
                }
            } else {
                if (hybridPv != null) {
                    realpvID = (long) hybridPv.pvid;
                }
            }
            hybrid.pvid(realpvID);
            hybrid.page(currentPageId);
            hybrid.data(jsData);

            List<Hybrid> hybrids = new ArrayList<>();
            hybrids.add(hybrid.build());
            SubPack subPack = new SubPack.Builder().hybrid(hybrids).build();
            addPackProtobuf(new Message("m_hybrid", UBTDataType.m_hybrid.ordinal(), "1", priority, ts, subPack), true);

            // Every JS record, not only uinfo, moves prevPageID to its page.
            prevPageID = currentPageId;
            DispatcherContext.getInstance().updateConfig("UBT_PVID", String.valueOf(prevPageViewID.get()));
            return true;
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        return false;
    }

    /**
     * Returns "" for a blank or unknown JS code. Callers treat "" as no mapping.
     */
    private String getMappingNativePvid(String jspvcode) {
        String realJsPvid = "";
        if (jspvcode == null || jspvcode.length() < 1) {
            return realJsPvid;
        }
        try {
            for (Iterator iterator = hybridPvMapping.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> pidEntry = (Map.Entry<String, String>) iterator.next();
                if (jspvcode.equals(pidEntry.getKey())) {
                    realJsPvid = pidEntry.getValue();
                    break;
                }
            }
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage());
        }
        return realJsPvid;
    }

    @Override
    public Map<String, String> trackJSLog(String code, Map data) {
        Map<String, String> returnMap = new HashMap<String, String>(8);

        if ("ubt_js_sdk".equals(code)) {
            boolean status = track_ubt_js_sdk(code, data);
            returnMap.put("status", String.valueOf(status));
        } else if ("domain_lookup".equals(code)) {
            Map<String, Object> params = null;
            if (data == null) {
                params = new HashMap<String, Object>();
            } else {
                params = new HashMap<String, Object>(data);
            }
            // Only the "host" value is used. An empty or null lookup result becomes status "fail".
            Map<String, String> lstatusMap = CDNCheck.getInstance().domainLookup((String) params.get("host"));
            if (lstatusMap == null || lstatusMap.size() < 1) {
                returnMap.put("status", "fail");
            } else {
                returnMap.putAll(lstatusMap);

            }
        } else if ("test_case_record".equals(code)) {
            // Forwards a copy of the data only when a record listener is registered. Otherwise
            // nothing happens.
            if (data != null) {
                IRecordCaseListener recordCaseListener = RecordCaseManager.getInstance().getRecordCaseListener();
                if (recordCaseListener != null) {
                    recordCaseListener.startHybridRecord(new HashMap<>(data));
                }
            }
        } else {
            // invalid code
            returnMap.put("status", "fail");
        }
        LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke trackJSLog. code is:" + code);
        return returnMap;
    }


    /**
     * Rebuilds a React Native error map into the JS SDK shape (category "crn", dataType "error")
     * and feeds it through trackJSLog. Its priority "0" is below 1, so checkPriority applies the
     * configured m_hybrid priority.
     */
    @Override
    public void wrapReactJSException(final Map errMap) {
        String errMsg = "";
        try {
            if (errMap != null && !errMap.isEmpty()) {
                Map<String, Object> errorData = new HashMap<>(errMap);
                errMsg = TypeConvertUtil.objectToString(errorData.get("message"));
                StringBuilder backtrace = new StringBuilder();
                JSONArray errStack = JSON.parseArray(TypeConvertUtil.objectToString(errorData.get("stack")));
                String lineno = "";
                String backtraceLine = "";
                String backtraceColumn = "";
                // The first stack frame supplies the summary fields. backtraceLine receives the
                // frame's column, and backtraceColumn receives its file.
                if (errStack != null && errStack.size() >= 1) {
                    JSONObject firstLine = (JSONObject) errStack.get(0);
                    lineno = StringUtil.formatNullString(firstLine.getString("lineNumber"));
                    backtraceLine = StringUtil.formatNullString(firstLine.getString("column"));
                    backtraceColumn = StringUtil.formatNullString(firstLine.getString("file"));
                }

                if (errStack != null && errStack.size() >= 1) {
                    for (int i = 0; i < errStack.size(); i++) {
                        JSONObject lineObj = (JSONObject) errStack.get(i);
                        // Each frame becomes "method @file :line :column". getIntValue yields 0
                        // for missing numbers. Example: "render @App.js :12 :4".
                        backtrace.append(String.format("%s @%s :%d :%d", lineObj.getString("methodName"), lineObj.getString("file"), lineObj.getIntValue("lineNumber"), lineObj.getIntValue("column")));
                        backtrace.append("\r\n");
                    }
                }
                // dataMap
                Map<String, Object> crn_error = new HashMap<>(5);
                crn_error.put("category", "crn");
                crn_error.put("dataType", "error");
                crn_error.put("priority", "0");

                // c
                List<Object> cParts = new ArrayList<>(12);
                cParts.add(reactPv == null ? prevPageID : reactPv.page);
                cParts.add(vid);
                cParts.add("");
                cParts.add(getPrevPageViewID());
                cParts.add("");
                cParts.add("");
                cParts.add("");
                cParts.add("3.0.17");
                cParts.add("");
                cParts.add("CRN");
                crn_error.put("c", JSON.toJSONString(cParts));

                // d
                List<Object> dParts = new ArrayList<Object>(18);
                dParts.add("9");
                dParts.add(errMsg);
                dParts.add(lineno);
                dParts.add(backtraceColumn);
                dParts.add("Crn-error");
                dParts.add("");
                dParts.add(System.currentTimeMillis());
                dParts.add("1");
                dParts.add("0");
                dParts.add(TypeConvertUtil.objectToString(errorData.get("type")));
                dParts.add(backtraceLine);
                dParts.add(backtrace.toString());
                // All error fields other than message, stack and type travel as a final map
                // element.
                Map<String, Object> extMap = new HashMap<>(errMap);
                extMap.remove("message");
                extMap.remove("stack");
                extMap.remove("type");
                dParts.add(extMap);
                crn_error.put("d", JSON.toJSONString(dParts));
                this.trackJSLog("ubt_js_sdk", crn_error);
            } else {
                LogCatUtil.w("UBTMobileAgent", "wrapReactJSException rnData is null, will ignore.");
                return;
            }

        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
        LogCatUtil.d("UBTMobileAgent", android.os.Process.myPid() + " invoke wrapReactJSException, errorName is:" + errMsg);
    }

    /**
     * Internal loss reporting. It skips checkEvent, so loss metrics still go out while events are
     * being rejected. The tag map decides attribution in addMetricEvent.
     */
    private void sendMonitorMetric(String key, double value, Map<String, String> tagMap) {
        try {
            if (key == null || key.trim().length() < 1) {
                LogCatUtil.e("UBTMobileAgent", "无效参数:name为空.Ignore sendMonitorMetric event.");
                return;
            }
            addMetricEvent(key, value, tagMap);
            LogCatUtil.i("UBTMobileAgent", android.os.Process.myPid() + " invoke sendMonitorMetric.");
        } catch (Throwable t) {
            LogCatUtil.e("UBTMobileAgent", t.getMessage(), t);
        }
    }


    /**
     * When IPManager reports an IPv6 address, sends a "$app.ipv6" trace straight to it through
     * SendDataUtils, bypassing the Collector queue.
     */
    public void ipv6Check() {
        final String ipv6 = IPManager.getInstance().getIpv6();
        if (!TextUtils.isEmpty(ipv6)) {
            Message traceMessage = genTraceMessage("$app.ipv6", null);
            List<Message> messages = new ArrayList<>();
            messages.add(traceMessage);
            SendDataUtils sendDataUtils = new SendDataUtils();
            sendDataUtils.directlySend(messages, ipv6);
        }
    }

    /**
     * Plain field write, read by checkEvent on later events.
     */
    public void setCloseUBTLimit(boolean closeUBTLimit) {
        this.closeUBTLimit = closeUBTLimit;
    }

}
