package com.ctrip.ubt.mobile.common;

/**
 * Upload channels: REALTIME for priority 99 (table ubt_msg_rt), NORMAL for the rest (ubt_msg).
 */
public enum UBTPriorityType {
    REALTIME,
    NORMAL
}
