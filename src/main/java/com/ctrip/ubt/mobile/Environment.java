package com.ctrip.ubt.mobile;

/**
 * The collector environment the SDK reports to. PRD uses the production collector list; every
 * other value behaves like UAT (test collectors on port 8080).
 */
public enum Environment {
    PRD,
    UAT
}
