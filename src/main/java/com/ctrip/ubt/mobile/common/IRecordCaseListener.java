package com.ctrip.ubt.mobile.common;

import android.view.View;

import java.util.Map;

/**
 * Receives what a test-case recorder needs: taps on native views with their path, and records
 * sent by the JS SDK.
 */
public interface IRecordCaseListener {

    void startHybridRecord(Map<String, Object> data);

    void startNativeRecord(View view, String path);
}
