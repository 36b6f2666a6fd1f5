/*
 * Turns protobuf SubPacks into UBTData header and body pairs for the local cache. Each per-type
 * builder reads only the first item of its list, sets the header's type and version, fills the
 * header's common list from the subpack's Common plus the item's sid, and stores the item's fields
 * as the body list. The Message overloads reuse a UBTData already attached to the message before
 * building one from its SubPack. The list and map helpers at the end apply the monitor layout in
 * bulk to produce header-keyed body lists.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtobufToUBTData {

	/**
	 * Returns the message's attached UBTData when present, else builds one from its SubPack; the
	 * other Message overloads below work the same way.
	 */
	public static UBTData makeAction(Message tUbtData) {
		UBTData ret = tUbtData.getUbtData();
		if(ret != null){
			return ret;
		}
		return makeAction(tUbtData.getSubPack());
	}

	public static UBTData makeHybrid(Message tUbtData) {
		UBTData ret = tUbtData.getUbtData();
		if(ret != null){
			return ret;
		}
		return makeHybrid(tUbtData.getSubPack());
	}

	public static UBTData makeMalfunction(Message tUbtData) {
		UBTData ret = tUbtData.getUbtData();
		if(ret != null){
			return ret;
		}
		return makeMalfunction(tUbtData.getSubPack());
	}

	public static UBTData makeMetric(Message tUbtData) {
		UBTData ret = tUbtData.getUbtData();
		if(ret != null){
			return ret;
		}
		return makeMetric(tUbtData.getSubPack());
	}

	public static UBTData makeMonitor(Message tUbtData) {
		UBTData ret = tUbtData.getUbtData();
		if(ret != null){
			return ret;
		}
		return makeMonitor(tUbtData.getSubPack());
	}

    public static UBTData makePV(Message tUbtData) {
		UBTData ret = tUbtData.getUbtData();
		if(ret != null){
			return ret;
		}
		return makePV(tUbtData.getSubPack());
    }

	public static UBTData makeTrace(Message tUbtData) {
		UBTData ret = tUbtData.getUbtData();
		if(ret != null){
			return ret;
		}
		return makeTrace(tUbtData.getSubPack());
	}

	/**
	 * Only action.get(0) is read, so further actions in the subpack are ignored. Returns null for
	 * a null subpack or an empty list. If the first action is null, the result has a header with
	 * type and version but no common values, and an empty body.
	 */
	public static UBTData makeAction(SubPack tSubPack) {
		if (tSubPack == null || tSubPack.action.size() <= 0)
			return null;

		UBTData data = new UBTData("m_action",
				"3");
		UserAction action = tSubPack.action.get(0);
		if (action != null) {
			// The order of the adds fixes each field's position in the body list.
			List<Object> body = new ArrayList<Object>();
			body.add(action.pvid);
			body.add(action.ts);
			body.add(action.page);
			body.add(action.action_code);
			body.add(action.target);
			body.add(action.category);
			body.add(TypeConvertUtil.mapFieldEntryToMap(action.extra_data));
			body.add(action.sequence);

			// Header commons follow the order agent, appid, cid, vid, sid, custvars, as in every
			// builder here except makeHybrid; sid comes from the item and the rest from the
			// subpack's Common, so tSubPack.common must be non-null.
			data.addCommon(TypeConvertUtil.mapFieldEntryToMap(tSubPack.common.agent));
			data.addCommon(tSubPack.common.appid);
			data.addCommon(tSubPack.common.cid);
			data.addCommon(tSubPack.common.vid);
			data.addCommon(action.sid);
			data.addCommon(TypeConvertUtil.mapFieldEntryToMap(tSubPack.common.custvars));
			data.putBody(body);
		}
		return data;
	}

	/**
	 * Unlike the other builders, this adds no header commons and wraps the first hybrid's type,
	 * common, data and sequence in one map that is the body's only element. hybrid.sequence must
	 * be non-null, since toString is called on it.
	 */
	public static UBTData makeHybrid(SubPack tSubPack) {
		if (tSubPack == null || tSubPack.hybrid.size() <= 0)
			return null;

		UBTData data = new UBTData("m_hybrid",
				"1");
		Hybrid hybrid = tSubPack.hybrid.get(0);
		if (hybrid != null) {
			List<Object> body = new ArrayList<Object>();
			Map<String, Object> dataMap = new HashMap<>();
			dataMap.put("type", hybrid.type);
			dataMap.put("common", hybrid.common);
			dataMap.put("data", hybrid.data);
			dataMap.put("seq", hybrid.sequence.toString());
			body.add(dataMap);
			data.putBody(body);
		}
		return data;
	}

	/**
	 * Same shape as makeAction but with version "1"; the body also carries message, backtrace and
	 * repeated, ahead of extra_data and sequence.
	 */
	public static UBTData makeMalfunction(SubPack tSubPack) {
		if (tSubPack == null || tSubPack.malfunction.size() <= 0)
			return null;

		UBTData data = new UBTData("m_malfunction",
				"1");
		Malfunction malfunction = tSubPack.malfunction.get(0);
		if (malfunction != null) {
			List<Object> body = new ArrayList<Object>();
			body.add(malfunction.pvid);
			body.add(malfunction.ts);
			body.add(malfunction.page);
			body.add(malfunction.type);
			body.add(malfunction.category);
			body.add(malfunction.message);
			body.add(malfunction.backtrace);
			body.add(malfunction.target);
			body.add(malfunction.repeated);
			body.add(TypeConvertUtil.mapFieldEntryToMap(malfunction.extra_data));
			body.add(malfunction.sequence);

			data.addCommon(TypeConvertUtil.mapFieldEntryToMap(tSubPack.common.agent));
			data.addCommon(tSubPack.common.appid);
			data.addCommon(tSubPack.common.cid);
			data.addCommon(tSubPack.common.vid);
			data.addCommon(malfunction.sid);
			data.addCommon(TypeConvertUtil.mapFieldEntryToMap(tSubPack.common.custvars));
			data.putBody(body);
		}
		return data;
	}

	/**
	 * Metric and monitor bodies share the layout pvid, ts, page, metric_name, metric_value, tags,
	 * sequence, but differ in header type and version ("3" versus "1").
	 */
	public static UBTData makeMetric(SubPack tSubPack) {
		if (tSubPack == null || tSubPack.metric.size() <= 0)
			return null;

		UBTData data = new UBTData("m_metric",
				"3");
		UserMetric metric = tSubPack.metric.get(0);
		if (metric != null) {
			List<Object> body = new ArrayList<Object>();
			body.add(metric.pvid);
			body.add(metric.ts);
			body.add(metric.page);
			body.add(metric.metric_name);
			body.add(metric.metric_value);
			body.add(TypeConvertUtil.mapFieldEntryToMap(metric.tags));
			body.add(metric.sequence);

			data.addCommon(TypeConvertUtil.mapFieldEntryToMap(tSubPack.common.agent));
			data.addCommon(tSubPack.common.appid);
			data.addCommon(tSubPack.common.cid);
			data.addCommon(tSubPack.common.vid);
			data.addCommon(metric.sid);
			data.addCommon(TypeConvertUtil.mapFieldEntryToMap(tSubPack.common.custvars));
			data.putBody(body);
		}
		return data;
	}

	public static UBTData makeMonitor(SubPack tSubPack) {
		if (tSubPack == null || tSubPack.monitor.size() <= 0)
			return null;

		UBTData data = new UBTData("m_monitor",
				"1");
		Monitor monitor = tSubPack.monitor.get(0);
		if (monitor != null) {
			List<Object> body = new ArrayList<Object>();
			body.add(monitor.pvid);
			body.add(monitor.ts);
			body.add(monitor.page);
			body.add(monitor.metric_name);
			body.add(monitor.metric_value);
			body.add(TypeConvertUtil.mapFieldEntryToMap(monitor.tags));
			body.add(monitor.sequence);

			data.addCommon(TypeConvertUtil.mapFieldEntryToMap(tSubPack.common.agent));
			data.addCommon(tSubPack.common.appid);
			data.addCommon(tSubPack.common.cid);
			data.addCommon(tSubPack.common.vid);
			data.addCommon(monitor.sid);
			data.addCommon(TypeConvertUtil.mapFieldEntryToMap(tSubPack.common.custvars));
			data.putBody(body);
		}
		return data;
	}

    /**
     * Page views use version "2"; the body puts duration and the previous pvid and page between
     * page and extra_data.
     */
    public static UBTData makePV(SubPack tSubPack) {
        if (tSubPack == null || tSubPack.pv.size() <= 0)
            return null;

        UBTData data = new UBTData("m_pv", "2");
        PageView pageview = tSubPack.pv.get(0);
        if (pageview != null) {
            List<Object> body = new ArrayList<Object>();

            body.add(pageview.pvid);
            body.add(pageview.ts);
            body.add(pageview.page);
            body.add(pageview.duration);
            body.add(pageview.prevpvid);
            body.add(pageview.prevpage);
            body.add(TypeConvertUtil.mapFieldEntryToMap(pageview.extra_data));
            body.add(pageview.sequence);

            data.addCommon(TypeConvertUtil.mapFieldEntryToMap(tSubPack.common.agent));
            data.addCommon(tSubPack.common.appid);
            data.addCommon(tSubPack.common.cid);
            data.addCommon(tSubPack.common.vid);
            data.addCommon(pageview.sid);
            data.addCommon(TypeConvertUtil.mapFieldEntryToMap(tSubPack.common.custvars));

            data.putBody(body);
        }
        return data;
    }
	/**
	 * Reads only the first entry of trace; privateTrace entries are not converted here.
	 */
	public static UBTData makeTrace(SubPack tSubPack) {
		if (tSubPack == null || tSubPack.trace.size() <= 0)
			return null;

		UBTData data = new UBTData("m_trace", "3");
		UserTrace trace = tSubPack.trace.get(0);
		if (trace != null) {
			List<Object> body = new ArrayList<Object>();
			body.add(trace.pvid);
			body.add(trace.ts);
			body.add(trace.page);
			body.add(trace.trace_code);
			body.add(TypeConvertUtil.mapFieldEntryToMap(trace.extra_data));
			body.add(trace.sequence);

			data.addCommon(TypeConvertUtil.mapFieldEntryToMap(tSubPack.common.agent));
			data.addCommon(tSubPack.common.appid);
			data.addCommon(tSubPack.common.cid);
			data.addCommon(tSubPack.common.vid);
			data.addCommon(trace.sid);
			data.addCommon(TypeConvertUtil.mapFieldEntryToMap(tSubPack.common.custvars));
			data.putBody(body);
		}
		return data;
	}

	/**
	 * Dispatches on the stored type name to the matching SubPack builder; a name not matched here
	 * returns null, as does a builder given a subpack with no items of its type.
	 */
	public static UBTData subpackToUBTData(SubPack tSubPack, String tStringDBName) {
		UBTData data = null;

        if ("m_trace".equals(tStringDBName)) {
            data = makeTrace(tSubPack);
        } else if ("m_metric".equals(tStringDBName)) {
            data = makeMetric(tSubPack);
        } else if ("m_monitor".equals(tStringDBName)) {
            data = makeMonitor(tSubPack);
        } else if ("m_hybrid".equals(tStringDBName)) {
            data = makeHybrid(tSubPack);
        } else if ("m_action".equals(tStringDBName)) {
            data = makeAction(tSubPack);
        } else if ("m_pv".equals(tStringDBName)) {
            data = makePV(tSubPack);
        }

		return data;
	}

	/**
	 * private constructor
	 */
	private ProtobufToUBTData() {

	}

	/**
	 * Builds one body per monitor with the same field order as makeMonitor; no id is set on these
	 * bodies. Returns null for a null or empty list.
	 */
	public static List<Body> monitorListToUBTBodyList(List<Monitor> monitorList){
		if(monitorList == null || monitorList.size() <= 0)
			return null;
		int size = monitorList.size();
		List<Body> listBody = new ArrayList<Body>(size);
		for(Monitor monitor : monitorList){
			List<Object> body = new ArrayList<>();
			body.add(monitor.pvid);
			body.add(monitor.ts);
			body.add(monitor.page);
			body.add(monitor.metric_name);
			body.add(monitor.metric_value);
			body.add(TypeConvertUtil.mapFieldEntryToMap(monitor.tags));
			body.add(monitor.sequence);
			Body bodyData = new Body();
			bodyData.setData(body);
			listBody.add(bodyData);
		}
		return listBody;
	}

	/**
	 * Produces one entry per subpack, holding null where a subpack has no monitors; a null list
	 * throws.
	 */
	public static List<UBTData> monitorSubPackListToUBTList(List<SubPack> subPackList) {
		List<UBTData> list = new ArrayList<UBTData>(subPackList.size());

		for (int i = 0; i < subPackList.size(); i++) {
			list.add(makeMonitor(subPackList.get(i)));
		}

		return list;
	}

	/**
	 * Each body's id is its index in subPackList, so the third subpack gets id 2. Every subpack
	 * must carry a monitor, because a null from makeMonitor is dereferenced at setID.
	 */
	public static Map<Header, List<Body>> monitorSubPackListToUBTMonitorCache(List<SubPack> subPackList) {
        Map<Header, List<Body>> mapData = new HashMap<Header, List<Body>>();
		for (int i = 0; i < subPackList.size(); i++) {
            UBTData data = makeMonitor(subPackList.get(i));
            data.setID(i);
            List<Body> listBody = mapData.get(data.getHeader());
            if (listBody == null) {
                listBody = new ArrayList<Body>();
                mapData.put(data.getHeader(), listBody);
            }
            listBody.add(data.getBody());
		}
        return mapData;
	}

	/**
	 * Builds one header per Common and takes sid from the first monitor, so each monitor list must
	 * be non-empty; every monitor in the list then becomes a body under that header. If two
	 * Commons give headers that compare equal, the later put replaces the earlier list.
	 */
	public static Map<Header, List<Body>> realTimeSendMonitorCacheToUBTMonitorCache(Map<Common, List<Monitor>> realTimneSendMonitorCache) {
		Map<Header, List<Body>> mapData = new HashMap<Header, List<Body>>();
		for (Common common : realTimneSendMonitorCache.keySet()) {
			UBTData data = new UBTData("m_monitor", "1");
			List<Monitor> monitors = realTimneSendMonitorCache.get(common);
			data.addCommon(TypeConvertUtil.mapFieldEntryToMap(common.agent));
			data.addCommon(common.appid);
			data.addCommon(common.cid);
			data.addCommon(common.vid);
			data.addCommon(monitors.get(0).sid);
			data.addCommon(TypeConvertUtil.mapFieldEntryToMap(common.custvars));

			mapData.put(data.getHeader(), monitorListToUBTBodyList(monitors));
		}
		return mapData;
	}
}
