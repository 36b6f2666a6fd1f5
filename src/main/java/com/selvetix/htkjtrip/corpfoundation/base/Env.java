package com.selvetix.htkjtrip.corpfoundation.base;

import android.util.Log;

/**
 * Build environment: the debug switch (may change at run time) and CorpLog's lowest priority.
 */
public class Env {
    public static boolean isDebug = false;
    /**
     * An android.util.Log priority.
     */
    public static int LOG_LEVEL = Log.INFO;
}
