package com.ctrip.ubt.mobile;

import com.ctrip.ubt.mobile.common.IRecordCaseListener;

/**
 * Holds the listener that records test cases from taps (native) and from the JS SDK (hybrid).
 * Without a listener nothing is recorded.
 */
public class RecordCaseManager {

    private static final RecordCaseManager INSTANCE = new RecordCaseManager();
    private volatile IRecordCaseListener recordCaseListener;

    private RecordCaseManager() {
    }

    public static RecordCaseManager getInstance() {
        return INSTANCE;
    }

    public IRecordCaseListener getRecordCaseListener() {
        return recordCaseListener;
    }

    public void setRecordCaseListener(IRecordCaseListener listener) {
        this.recordCaseListener = listener;
    }
}
