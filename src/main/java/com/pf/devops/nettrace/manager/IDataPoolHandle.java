package com.pf.devops.nettrace.manager;

import com.pf.devops.nettrace.bean.NetworkTraceBean;

/**
 * The pool of in-flight network traces, keyed by call id.
 */
public interface IDataPoolHandle {

    void initDataPool();

    void clearDataPool();

    /**
     * Drops the traces of calls older than currentId.
     */
    void clearOldDataPool(long currentId);

    /**
     * The trace of a call, created on first use.
     */
    NetworkTraceBean getNetworkTraceModel(long callId);

    /**
     * Stores the trace of a finished call and removes it from the pool.
     */
    void saveAndRemove(long callId);
}
