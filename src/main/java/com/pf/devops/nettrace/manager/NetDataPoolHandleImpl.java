/*
 * Keeps in-progress trace beans in memory, keyed by call id, until each call's data is written to
 * the database. getNetworkTraceModel returns the bean for an id and creates and registers one on
 * first use, so later callbacks fill the same object. saveAndRemove then inserts that bean through
 * NetTraceDBManager and drops it from the map. clearOldDataPool trims entries below a given id
 * once the map is large, and the private constructor leaves Holder's instance as the only one.
 */
package com.pf.devops.nettrace.manager;

import com.pf.devops.nettrace.bean.NetworkTraceBean;
import com.pf.devops.nettrace.db.NetTraceDBManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetDataPoolHandleImpl implements IDataPoolHandle {

	private ConcurrentHashMap<Long, NetworkTraceBean> mTraceModelMap;

	private NetDataPoolHandleImpl() {
		initDataPool();
	}

	public static NetDataPoolHandleImpl getInstance() {
		return Holder.getDataPoolHandle();
	}

	@Override
	public void clearDataPool() {
		if (mTraceModelMap != null) {
			mTraceModelMap.clear();
		}
	}

	@Override
	public synchronized void clearOldDataPool(long currentId) {
		// Trimming starts only at 100 entries; for example, with 100 entries and currentId 80,
		// every entry whose id is below 80 is removed.
		if (getTraceModelMap().size() >= 100) {
			Iterator<Long> lIterator = getTraceModelMap().keySet().iterator();
			while (lIterator.hasNext()) {
				long id = lIterator.next();
				if (id < currentId) {
					lIterator.remove();
				}
			}
		}
	}

	@Override
	public NetworkTraceBean getNetworkTraceModel(long callId) {
		if (mTraceModelMap == null) {
			mTraceModelMap = new ConcurrentHashMap<>();
		}
		if (mTraceModelMap.containsKey(callId)) {
			return mTraceModelMap.get(callId);
		} else {
			NetworkTraceBean traceModel = new NetworkTraceBean();
			traceModel.setCallId(callId);
			// This creation time is stored as the row's "time" value.
			traceModel.setTime(System.currentTimeMillis());
			mTraceModelMap.put(callId, traceModel);
			return traceModel;
		}
	}

	public Map<Long, NetworkTraceBean> getTraceModelMap() {
		return mTraceModelMap;
	}

	@Override
	public void initDataPool() {
		if (mTraceModelMap == null) {
			mTraceModelMap = new ConcurrentHashMap<>();
		}
		mTraceModelMap.clear();
	}

	@Override
	public void saveAndRemove(long callId) {
		// Because getNetworkTraceModel creates a bean for an unknown id, such an id still inserts
		// a row that holds only its call id and creation time.
		NetworkTraceBean netTraceModel = getNetworkTraceModel(callId);
		if (netTraceModel == null) {
			return;
		}
		NetTraceDBManager.getInstance().insert(netTraceModel);
		getTraceModelMap().remove(callId);
	}

	public static class Holder {
		private static NetDataPoolHandleImpl iDataPoolHandle = new NetDataPoolHandleImpl();

		public static NetDataPoolHandleImpl getDataPoolHandle() {
			return iDataPoolHandle;
		}

		private Holder() {}
	}
}
