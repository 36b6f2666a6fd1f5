/*
 * Merges queued UBT messages into one protobuf Package for sending, and regroups them into
 * header-keyed body lists for the cache. packageMessageList takes each Message's SubPack,
 * mergeCommonForSubPackList folds subpacks sharing a Common into one, and packageSubPackToPackage
 * wraps the merged subpacks as the Package's parts. messageListToUBTCache instead converts each
 * message through ProtobufToUBTData and groups the resulting bodies under their headers. The class
 * keeps no state of its own, and its one instance is held by InstanceEnum.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PackSendData {
    private static final String LOG_TAG = "UBTMobileAgent-PackSendData";

    private PackSendData() {
    }

    /**
     * Returns the instance built once when InstanceEnum is first initialized, so every caller
     * shares the same object.
     */
    public static PackSendData getInstance() {
        return InstanceEnum.PackSendDataEnum.instance;
    }

    /**
     * Groups subpacks by their Common, which is the map key, so grouping depends on Common's
     * equals and hashCode. For each input, only the first non-empty list in the order action,
     * trace, privateTrace, monitor, pv, metric, hybrid, malfunction is appended to its group, and
     * any later lists in that same subpack are not carried over. Example: A(c1, actions [a1]),
     * B(c1, actions [a2]) and C(c2, pv [p1]) give c1 -> actions [a1, a2] and c2 -> pv [p1].
     * Returns null for a null or empty list.
     */
    private Map<Common, SubPack> mergeCommonForSubPackList(List<SubPack> subPackList) {
        if (subPackList == null || subPackList.size() < 1) {
            return null;
        }

        Map<Common, SubPack> subPackMap = new ConcurrentHashMap<Common, SubPack>();
        try {
            SubPack.Builder subPackBuilder = null;
            SubPack subPack1 = null;
            SubPack subPack2 = null;
            for (int i = 0; i < subPackList.size(); i++) {
                subPack1 = subPackList.get(i);
                if (subPack1 != null) {
                    // ConcurrentHashMap rejects null keys, so a subpack with a null common throws
                    // here and the catch below returns the groups merged so far.
                    subPack2 = subPackMap.get(subPack1.common);
                    // The first subpack seen for a Common starts from an empty subpack that
                    // carries only that Common; if all of the input's lists are empty, that empty
                    // subpack is still stored.
                    if (subPack2 == null)
                        subPack2 = new SubPack.Builder().common(subPack1.common).build();

                    if (subPack1.action.size() > 0) {
                        List<UserAction> actionList = new ArrayList<UserAction>();
                        // Existing entries go first, so items within a group keep their input
                        // order.
                        actionList.addAll(subPack2.action);
                        actionList.addAll(subPack1.action);
                        subPackBuilder = new SubPack.Builder(subPack2).action(actionList);
                        subPack2 = subPackBuilder.build();
                    } else if (subPack1.trace.size() > 0) {
                        List<UserTrace> traceList = new ArrayList<UserTrace>();
                        traceList.addAll(subPack2.trace);
                        traceList.addAll(subPack1.trace);
                        subPackBuilder = new SubPack.Builder(subPack2).trace(traceList);
                        subPack2 = subPackBuilder.build();
                    } else if (subPack1.privateTrace.size() > 0) {
                        List<UserTrace> tracePrivateList = new ArrayList<>();
                        tracePrivateList.addAll(subPack2.privateTrace);
                        tracePrivateList.addAll(subPack1.privateTrace);
                        subPackBuilder = new SubPack.Builder(subPack2).privateTrace(tracePrivateList);
                        subPack2 = subPackBuilder.build();
                    } else if (subPack1.monitor.size() > 0) {
                        List<Monitor> monitorList = new ArrayList<Monitor>();
                        monitorList.addAll(subPack2.monitor);
                        monitorList.addAll(subPack1.monitor);
                        subPackBuilder = new SubPack.Builder(subPack2).monitor(monitorList);
                        subPack2 = subPackBuilder.build();
                    } else if (subPack1.pv.size() > 0) {
                        List<PageView> pvList = new ArrayList<PageView>();
                        pvList.addAll(subPack2.pv);
                        pvList.addAll(subPack1.pv);
                        subPackBuilder = new SubPack.Builder(subPack2).pv(pvList);
                        subPack2 = subPackBuilder.build();
                    } else if (subPack1.metric.size() > 0) {
                        List<UserMetric> metricList = new ArrayList<UserMetric>();
                        metricList.addAll(subPack2.metric);
                        metricList.addAll(subPack1.metric);
                        subPackBuilder = new SubPack.Builder(subPack2).metric(metricList);
                        subPack2 = subPackBuilder.build();
                    }else if (subPack1.hybrid.size() > 0) {
                        List<Hybrid> hybridList = new ArrayList<Hybrid>();
                        hybridList.addAll(subPack2.hybrid);
                        hybridList.addAll(subPack1.hybrid);
                        subPackBuilder = new SubPack.Builder(subPack2).hybrid(hybridList);
                        subPack2 = subPackBuilder.build();
                    }else if (subPack1.malfunction.size() > 0) {
                        List<Malfunction> malfunctionList = new ArrayList<Malfunction>();
                        malfunctionList.addAll(subPack2.malfunction);
                        malfunctionList.addAll(subPack1.malfunction);
                        subPackBuilder = new SubPack.Builder(subPack2).malfunction(malfunctionList);
                        subPack2 = subPackBuilder.build();
                    }
                    // The merge produces a newly built subpack, so it has to be put back to
                    // replace the one stored earlier.
                    subPackMap.put(subPack1.common, subPack2);
                }
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }

        return subPackMap;
    }

    /**
     * Returns null for a null or empty map; otherwise each merged subpack becomes one part, in the
     * map's iteration order, which ConcurrentHashMap does not tie to insertion order.
     */
    private Package packageSubPackToPackage(Map<Common, SubPack> inputMap) {
        if (inputMap == null || inputMap.isEmpty())
            return null;

        Package.Builder packageBuilder = new Package.Builder();
        List<SubPack> listSubpack = new ArrayList<SubPack>();

        for (Common key : inputMap.keySet()) {
            listSubpack.add(inputMap.get(key));
        }
        packageBuilder.part(listSubpack);
        Package pk = packageBuilder.build();

        return pk;
    }

    /**
     * Converts each message to UBTData by its type string and files its body under its header, so
     * messages with equal headers (by Header's equals and hashCode) share one list. Unknown types
     * give null and are skipped. Each body takes the message's id, linking the cache entry back to
     * its message. Returns null for a null or empty list.
     */
    public Map<Header, List<Body>> messageListToUBTCache(List<Message> messageList) {
        if (messageList == null || messageList.isEmpty())
            return null;

        Map<Header, List<Body>> ubtMap = new ConcurrentHashMap<Header, List<Body>>();
        try {
            for (Message tMessage : messageList) {
                // The inner try confines a failure, such as a null type, to that one message so
                // the loop goes on.
                try {
                    String type = tMessage.getType();
                    UBTData data = null;
                    if (type.equals("m_pv")) {
                        data = ProtobufToUBTData.makePV(tMessage);
                    } else if (type.equals("m_metric")) {
                        data = ProtobufToUBTData.makeMetric(tMessage);
                    } else if (type.equals("m_monitor")) {
                        data = ProtobufToUBTData.makeMonitor(tMessage);
                    } else if (type.equals("m_action")) {
                        data = ProtobufToUBTData.makeAction(tMessage);
                    } else if (type.equals("m_trace")) {
                        data = ProtobufToUBTData.makeTrace(tMessage);
                    } else if (type.equals("m_hybrid")) {
                        data = ProtobufToUBTData.makeHybrid(tMessage);
                    } else if ("m_malfunction".equals(type)) {
                        data = ProtobufToUBTData.makeMalfunction(tMessage);
                    }
                    if (data == null)
                        continue;
                    data.setID(tMessage.getId());
                    List<Body> bodyList = ubtMap.get(data.getHeader());
                    if (bodyList == null) {
                        bodyList = new ArrayList<Body>();
                        ubtMap.put(data.getHeader(), bodyList);
                    }
                    bodyList.add(data.getBody());
                } catch (Exception e) {
                    LogCatUtil.e(LOG_TAG, "messageListToUBTCache exception:" + e.getStackTrace());
                }
            }
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, "messageListToUBTCache exception:" + e.getStackTrace());
        }
        return ubtMap;
    }


    /**
     * Returns null for a null or empty list or when anything throws, such as a null element;
     * otherwise returns the merge of all the messages' subpacks as one Package.
     */
    public Package packageMessageList(List<Message> sendListMessage) {
        Package pk = null;
        try {

            if (sendListMessage == null || sendListMessage.isEmpty())
                return pk;

            List<SubPack> subPackList = new ArrayList<SubPack>();
            for (int i = 0; i < sendListMessage.size(); i++) {
                subPackList.add(sendListMessage.get(i).getSubPack());
            }

            pk = packageSubPackToPackage(mergeCommonForSubPackList(subPackList));
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
        return pk;
    }

    /**
     * Holds the single PackSendData, which the JVM constructs once with the enum constant.
     */
    public enum InstanceEnum {
        PackSendDataEnum(new PackSendData());

        private PackSendData instance;

        InstanceEnum(PackSendData inIns) {
            this.instance = inIns;
        }
    }
}
