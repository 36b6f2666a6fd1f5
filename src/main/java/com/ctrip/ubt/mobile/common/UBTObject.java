package com.ctrip.ubt.mobile.common;

/**
 * A trace code with the priority its trace is sent with, as handed out by traceWithCode.
 */
public class UBTObject {

    private final String traceCode;
    private final short priority;

    public UBTObject(String traceCode, short priority) {
        this.traceCode = traceCode;
        this.priority = priority;
    }
}
