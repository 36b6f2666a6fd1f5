package com.ctrip.ubt.mobile.util;

/**
 * Util class.
 */
public abstract class BaseUtil {
}
