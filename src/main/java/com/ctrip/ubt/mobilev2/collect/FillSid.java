/*
 * Prepares batches of messages for storage by sorting them, resetting their ids and giving each
 * one a new sid. fillSid copies the list, sorts it, and calls fillSidInSubPack for each non-null
 * message. That method picks the sub pack's first entry of the kind named by the message type and
 * copies it through its builder with a new sid from WriteSequence. It also swaps oversized user
 * data for a fixed warning. getUserDataLength measures that data as fastjson text against the
 * ConfigManager limit, and makeDefaultLongUserData builds the replacement and logs it through
 * longMsgThrowError.
 */
package com.ctrip.ubt.mobilev2.collect;

import com.alibaba.fastjson.JSON;
import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.WriteSequence;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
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
import java.util.Collections;
import java.util.List;

/**
 * Fills sid into messages and replaces over-long user data.
 */
public class FillSid {

    private static final String LOG_TAG = "UBTMobileAgent-FillSid";

    /**
     * Sorts the messages and fills a sid into each one.
     *
     * @return null if the input is empty
     */
    public static List<Message> fillSid(List<Message> inputList) {

        // The copy leaves the caller's list order untouched, but the Message objects are shared,
        // so the id and sub pack changes below show through the input list as well.
        List<Message> list = new ArrayList<>(inputList);
        List<Message> retList = null;

        // An empty input leaves retList null rather than an empty list.
        if(list.size() >= 1){
            retList = new ArrayList<>(list.size());

            // Uses Message's own natural ordering; sids below are handed out in this sorted order.
            Collections.sort(list);

            for (int i = 0; i < list.size(); i++) {
                Message msg = list.get(i);
                if (null == msg) {
                    continue;
                }
                // Every message leaves with id 0, whatever id it came in with.
                msg.setId(0L);
                String basketName = msg.getType();
                SubPack item = fillSidInSubPack(msg.getSubPack(), basketName);
                //msg发生变化，需重新赋值
                if (item != null) {
                    // A null result means no entry could be rebuilt, so the message keeps its
                    // original sub pack.
                    msg.setSubPack(item);
                }
                // Null messages are skipped, so the result can be shorter than the input.
                retList.add(msg);
            }
        }

        return retList;
    }

    /**
     * Rebuilds the sub pack with a new sid for its first entry of the given type.
     */
    private static SubPack fillSidInSubPack(SubPack subpack, String basketName) {
        SubPack item = null;
        // Read on every call, so each message is checked against the limit configured at that
        // moment.
        int maxDataLenInPack = ConfigManager.getInstance().getUserDataMaxLength();
        if (subpack != null) {
            SubPack.Builder builder = null;

            // Each branch keeps only the first entry of its list and builds a new SubPack holding
            // just that entry plus common. Any other entries, or other lists in the original sub
            // pack, are not carried over.
            if ("m_pv".equals(basketName)) {
                if(subpack.pv.size() < 1){
                    return item;
                }
                PageView pv = subpack.pv.get(0);

                PageView.Builder pvBuilder = new PageView.Builder(pv);
                // Page views draw their sid from createSidNumForPV; every other type draws from
                // getSidSequenceNum.
                pvBuilder.sid(WriteSequence.createSidNumForPV());
                //userData检测
                if (getUserDataLength(pv.extra_data) > maxDataLenInPack) {
                    // Example: with a limit of 1000 and extra_data serializing to 1500 characters,
                    // the data becomes a single UBT_WARN entry, and the logged key is "pv_"
                    // followed by the page value.
                    pvBuilder.extra_data(makeDefaultLongUserData("pv" + "_" + pvBuilder.page));
                }
                List<PageView> pvlist = new ArrayList<PageView>(2);
                pvlist.add(pvBuilder.build());
                builder = new SubPack.Builder().common(subpack.common).pv(pvlist);
            } else if ("m_action".equals(basketName)) {
                if(subpack.action.size() < 1){
                    return item;
                }
                UserAction ac = subpack.action.get(0);

                UserAction.Builder acBuilder = new UserAction.Builder(ac);
                acBuilder.sid(WriteSequence.getSidSequenceNum());
                //userData检测
                if (getUserDataLength(ac.extra_data) > maxDataLenInPack) {
                    acBuilder.extra_data(makeDefaultLongUserData("action" + "_" + acBuilder.action_code));
                }
                List<UserAction> aclist = new ArrayList<UserAction>(2);
                aclist.add(acBuilder.build());
                builder = new SubPack.Builder().common(subpack.common).action(aclist);
            } else if ("m_trace".equals(basketName)) {
                // Trace messages prefer the trace list and fall back to privateTrace; the rebuilt
                // entry goes back into the same list it came from.
                if(subpack.trace.size() >= 1){
                    UserTrace tc = subpack.trace.get(0);

                    UserTrace.Builder tcBuilder = new UserTrace.Builder(tc);
                    tcBuilder.sid(WriteSequence.getSidSequenceNum());
                    //userData检测
                    if (getUserDataLength(tc.extra_data) > maxDataLenInPack) {
                        tcBuilder.extra_data(makeDefaultLongUserData("trace" + "_" + tcBuilder.trace_code));
                    }
                    List<UserTrace> tclist = new ArrayList<UserTrace>(2);
                    tclist.add(tcBuilder.build());
                    builder = new SubPack.Builder().common(subpack.common).trace(tclist);
                }else if(subpack.privateTrace.size() >= 1){
                    UserTrace tc = subpack.privateTrace.get(0);

                    UserTrace.Builder tcBuilder = new UserTrace.Builder(tc);
                    tcBuilder.sid(WriteSequence.getSidSequenceNum());
                    //userData检测
                    if (getUserDataLength(tc.extra_data) > maxDataLenInPack) {
                        tcBuilder.extra_data(makeDefaultLongUserData("privateTrace" + "_" + tcBuilder.trace_code));
                    }
                    List<UserTrace> privateTclist = new ArrayList<UserTrace>(2);
                    privateTclist.add(tcBuilder.build());
                    builder = new SubPack.Builder().common(subpack.common).privateTrace(privateTclist);
                }else{
                    return item;
                }
            } else if ("m_metric".equals(basketName)) {
                if(subpack.metric.size() < 1){
                    return item;
                }
                UserMetric ms = subpack.metric.get(0);

                UserMetric.Builder msBuilder = new UserMetric.Builder(ms);
                msBuilder.sid(WriteSequence.getSidSequenceNum());
                //userData检测
                if (getUserDataLength(ms.tags) > maxDataLenInPack) {
                    // Metrics and monitors check and replace their tags rather than extra_data.
                    msBuilder.tags(makeDefaultLongUserData("metric" + "_" + msBuilder.metric_name));
                }
                List<UserMetric> mslist = new ArrayList<UserMetric>(2);
                mslist.add(msBuilder.build());
                builder = new SubPack.Builder().common(subpack.common).metric(mslist);
            } else if ("m_hybrid".equals(basketName)) {
                if(subpack.hybrid.size() < 1){
                    return item;
                }

                Hybrid hb = subpack.hybrid.get(0);

                Hybrid.Builder hbBuilder = new Hybrid.Builder(hb);
                hbBuilder.sid(WriteSequence.getSidSequenceNum());
                //userData检测
                final String dataString = hb.data;
                // Hybrid data is a plain string, so its raw length is compared and it is replaced
                // by the warning text itself rather than a map entry; null data is left as is.
                if (dataString != null) {
                    if (dataString.length() > maxDataLenInPack) {
                        hbBuilder.data("user data too long.");
                    }
                }
                List<Hybrid> hblist = new ArrayList<Hybrid>(2);
                hblist.add(hbBuilder.build());
                builder = new SubPack.Builder().common(subpack.common).hybrid(hblist);
            } else if ("m_monitor".equals(basketName)) {
                if(subpack.monitor.size() < 1){
                    return item;
                }

                Monitor mt = subpack.monitor.get(0);

                Monitor.Builder mtBuilder = new Monitor.Builder(mt);
                mtBuilder.sid(WriteSequence.getSidSequenceNum());
                //userData检测
                if (getUserDataLength(mt.tags) > maxDataLenInPack) {
                    mtBuilder.tags(makeDefaultLongUserData("monitor" + "_" + mtBuilder.metric_name));
                }
                List<Monitor> mtlist = new ArrayList<Monitor>(2);
                mtlist.add(mtBuilder.build());
                builder = new SubPack.Builder().common(subpack.common).monitor(mtlist);
            } else if ("m_malfunction".equals(basketName)) {
                if(subpack.malfunction.size() < 1){
                    return item;
                }

                Malfunction mf = subpack.malfunction.get(0);

                // Malfunction entries get a sid but no length check.
                Malfunction.Builder mfBuilder = new Malfunction.Builder(mf);
                mfBuilder.sid(WriteSequence.getSidSequenceNum());

                List<Malfunction> mflist = new ArrayList<Malfunction>(2);
                mflist.add(mfBuilder.build());
                builder = new SubPack.Builder().common(subpack.common).malfunction(mflist);
            }else{
                // Unknown basket names return null here, as does a null sub pack below.
                return item;
            }
            item = builder.build();
        }
        return item;
    }

    /**
     * calculation extra data length
     */
    private static long getUserDataLength(List<MapFieldEntry> map) {
        long length = 0;
        if (map != null) {
            // The measured length is that of the JSON text, with brackets, quotes and keys
            // included, so it exceeds the length of the values alone; a null list counts as 0.
            String jsonStr = JSON.toJSONString(map);
            length = jsonStr.length();
        }
        return length;
    }

    /**
     * Only logs, and only when the agent's current environment is UAT; it throws nothing.
     */
    private static void longMsgThrowError(String type) {
        if (Environment.UAT == UBTMobileAgent.getInstance().getCurrentEnv()) {
            String msgInfo = "UBT user data too long, please update. long type key is:" + type;
            LogCatUtil.e(LOG_TAG, msgInfo);
        }
    }

    /**
     * 补充为默认超长数据，内容过长内容被替换为固定值"user data too long."
     */
    private static List<MapFieldEntry> makeDefaultLongUserData(String type) {
        // The type string only feeds the log message; every call returns the same one-entry list.
        longMsgThrowError(type);
        List<MapFieldEntry> item = new ArrayList<MapFieldEntry>();
        item.add(new MapFieldEntry("UBT_WARN", "user data too long."));
        return item;
    }
}
