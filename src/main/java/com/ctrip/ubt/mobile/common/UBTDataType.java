package com.ctrip.ubt.mobile.common;

/**
 * Record types. The ordinal is the stored type id (the "type" column) and picks the record list
 * of a SubPack, so the order must not change.
 */
public enum UBTDataType {
    m_pv,
    m_action,
    m_metric,
    m_trace,
    m_monitor,
    m_hybrid,
    m_malfunction,
    m_private
}
