/*
 * Each level method forwards to the matching android.util.Log call only when the static threshold
 * is at or below that level, passing tag and message to appendLog first; a filtered call returns
 * -1 instead of Log's result. appendLog does nothing unless Env.isDebug is set. In that case it
 * adds a timestamped line to the shared buffer when setFlag(true) has been called, and it inserts
 * a row through LogDbHelper once initLogDb has run. All state is static, so one threshold, buffer
 * and database helper serve every caller.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import android.content.Context;
import android.util.Log;

import com.selvetix.htkjtrip.corpfoundation.base.DateUtil;
import com.selvetix.htkjtrip.corpfoundation.base.Env;

/**
 * Level-filtered wrapper around android.util.Log that can also record messages
 * in memory and in the log database while in debug mode.
 */
public final class CorpLog {

    /**
     * Compared against android.util.Log priorities (VERBOSE 2 up to ERROR 6); e.g. a value of
     * Log.WARN lets w and e through and refuses d, i and v.
     */
    private static int level = Env.LOG_LEVEL;

    /**
     * Returned in place of Log's byte count when the threshold filters a call out.
     */
    private static final int REFUSED = -1;

    /**
     * Only appendLog writes to this buffer, and only while debug and recording are both on. getSb
     * returns this same object, not a copy.
     */
    private static StringBuffer sb = new StringBuffer();

    private static boolean isRecord;

    public static int d(String tag, String msg) {
        int result = REFUSED;
        if (level <= Log.DEBUG) {
            appendLog(tag, msg);
            result = Log.d(tag, msg);
        }
        return result;
    }

    public static int d(String tag, String msg, Throwable eobj) {
        int result = REFUSED;
        if (level <= Log.DEBUG) {
            appendLog(tag, msg);
            result = Log.d(tag, msg, eobj);
        }
        return result;
    }

    public static int e(String tag, String msg) {
        int result = REFUSED;
        if (level <= Log.ERROR) {
            appendLog(tag, msg);
            result = Log.e(tag, msg);
        }
        return result;
    }

    public static int e(String tag, String msg, Throwable eobj) {
        int result = REFUSED;
        if (level <= Log.ERROR) {
            appendLog(tag, msg);
            result = Log.e(tag, msg, eobj);
        }
        return result;
    }

    public static int i(String tag, String msg) {
        int result = REFUSED;
        if (level <= Log.INFO) {
            appendLog(tag, msg);
            result = Log.i(tag, msg);
        }
        return result;
    }

    public static int i(String tag, String msg, Throwable eobj) {
        int result = REFUSED;
        if (level <= Log.INFO) {
            appendLog(tag, msg);
            result = Log.i(tag, msg, eobj);
        }
        return result;
    }

    public static int v(String tag, String msg) {
        int result = REFUSED;
        if (level <= Log.VERBOSE) {
            appendLog(tag, msg);
            result = Log.v(tag, msg);
        }
        return result;
    }

    public static int v(String tag, String msg, Throwable eobj) {
        int result = REFUSED;
        if (level <= Log.VERBOSE) {
            appendLog(tag, msg);
            result = Log.v(tag, msg, eobj);
        }
        return result;
    }

    public static int w(String tag, String msg) {
        int result = REFUSED;
        if (level <= Log.WARN) {
            appendLog(tag, msg);
            result = Log.w(tag, msg);
        }
        return result;
    }

    public static int w(String tag, String msg, Throwable eobj) {
        int result = REFUSED;
        if (level <= Log.WARN) {
            appendLog(tag, msg);
            result = Log.w(tag, msg, eobj);
        }
        return result;
    }

    public static int w(String tag, Throwable eobj) {
        int result = REFUSED;
        if (level <= Log.WARN) {
            // A null message goes to appendLog, so the buffered line shows "null" where the
            // message would be.
            appendLog(tag, null);
            result = Log.w(tag, eobj);
        }
        return result;
    }

    /**
     * Applies to every later call; e.g. passing Log.ASSERT refuses every method here, since none
     * checks above ERROR.
     */
    public static void LogLevel(int level) {
        CorpLog.level = level;
    }

    private static LogDbHelper logDbHelper;

    /**
     * Each buffered line reads "time tag msg " plus a newline. The database insert does not depend
     * on the recording flag, only on debug mode and initLogDb.
     */
    public static void appendLog(String tag, String msg) {
        if (Env.isDebug) {
            if (isRecord) {
                sb.append(DateUtil.getCurrentTime() + " ").append(tag + " ").append(msg + " ").append("\n");
            }
            if (logDbHelper != null) {
                logDbHelper.insertLog(tag, msg);
            }
        }
    }

    public static void clear() {
        if (sb != null) {
            // Empties the buffer in place, so a reference obtained earlier from getSb also sees it
            // empty.
            sb.delete(0, sb.length());
        }
    }

    public static StringBuffer getSb() {
        return sb;
    }

    public static void initLogDb(Context context) {
        // Until this runs, appendLog skips the database insert.
        logDbHelper = LogDbHelper.getInstance(context);
    }

    public static void setFlag(boolean flag) {
        isRecord = flag;
    }
}
