/*
 * Static logger that cuts each message into chunks of at most MAX_LENGTH characters with splitStr
 * and passes every chunk, with a level constant and either the default TAG or a caller tag, to
 * innerLog. The level methods are synchronized on the class, so the chunks of one message are
 * handed over in order, not interleaved with another synchronized call. json first pretty-prints
 * JSON text with formatJson and then splits it. configLogLevel is shared static state: setLogLevel
 * writes it, and json and printStackTrace read it.
 */
package com.pf.devops.common.utils;

/**
 * @describe 日志工具类
 */
public class LogUtils
{

    /**
     * Severity rises with the number; only LOG_LEVEL_OFF is compared against configLogLevel in the
     * code below.
     */
    public final static int LOG_LEVEL_OFF = 0;
    public final static int LOG_LEVEL_VERBOSE = 2;
    public final static int LOG_LEVEL_DEBUG = 3;
    public final static int LOG_LEVEL_INFO = 4;
    public final static int LOG_LEVEL_WARN = 5;
    public final static int LOG_LEVEL_ERROR = 6;

    private static final String TAG = "MobileDevops";

    /**
     * json runs only when this is above 0, while printStackTrace runs when it is not 0, so a
     * negative level turns off json but not stack traces.
     */
    private static int configLogLevel = LOG_LEVEL_INFO;

    private static final int MAX_LENGTH = 4 * 1024;


    /**
     * A null str throws NullPointerException at length(); an empty string yields one empty chunk.
     */
    private static String[] splitStr(String str) {
        // Ceiling division, with at least one slot. For example, 5000 chars give 2 slots.
        int arrLen = Math.max(1, (str.length() + MAX_LENGTH - 1) / MAX_LENGTH);
        String[] arr = new String[arrLen];
        int currLen = 0;
        for (int i = 0; i < arr.length; i++) {
            // Strict less-than sends an exact final chunk to the else branch: for 5000 chars, i=0
            // gives [0,4096) because 4096<5000, and i=1 gives [4096,5000) because 8192<5000 is
            // false; 4096 chars give one whole chunk.
            if (currLen + MAX_LENGTH < str.length()) {
                arr[i] = str.substring(currLen, currLen + MAX_LENGTH);
                currLen += MAX_LENGTH;
            } else {
                arr[i] = str.substring(currLen, str.length());
                currLen = str.length();
            }
        }
        return arr;
    }

    /**
     * Holding the LogUtils.class lock keeps the chunks of one long message together relative to
     * other synchronized calls.
     */
    public synchronized static void d(String msg) {
        String[] strs = splitStr(msg);
        for (String str : strs) {
            innerLog(LOG_LEVEL_DEBUG, TAG, str);
        }
    }

    public synchronized static void e(String msg) {
        String[] strs = splitStr(msg);
        for (String str : strs) {
            innerLog(LOG_LEVEL_ERROR, TAG, str);
        }
    }

    public synchronized static void i(String msg) {
        String[] strs = splitStr(msg);
        for (String str : strs) {
            innerLog(LOG_LEVEL_INFO, TAG, str);
        }
    }

    public synchronized static void w(String msg) {
        String[] strs = splitStr(msg);
        for (String str : strs) {
            innerLog(LOG_LEVEL_WARN, TAG, str);
        }
    }

    /**
     * Same as the default-tag variants, but each chunk carries the caller's tag.
     */
    public synchronized static void d(String tag, String msg) {
        String[] strs = splitStr(msg);
        for (String str : strs) {
            innerLog(LOG_LEVEL_DEBUG, tag, str);
        }
    }

    public synchronized static void e(String tag, String msg) {
        String[] strs = splitStr(msg);
        for (String str : strs) {
            innerLog(LOG_LEVEL_ERROR, tag, str);
        }
    }

    public synchronized static void i(String tag, String msg) {
        String[] strs = splitStr(msg);
        for (String str : strs) {
            innerLog(LOG_LEVEL_INFO, tag, str);
        }
    }

    public synchronized static void w(String tag, String msg) {
        String[] strs = splitStr(msg);
        for (String str : strs) {
            innerLog(LOG_LEVEL_WARN, tag, str);
        }
    }

    public synchronized static void e(String tag, String msg, Throwable e) {

    }

    /**
     * Passes the default TAG to the three-argument overload.
     */
    public synchronized static void e(String msg, Throwable ex) {
        e(TAG, msg, ex);
    }

    /**
     * Appends one tab per level; zero or a negative indent appends nothing.
     */
    private static void addIndentBlank(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }

    /**
     * Walks the text one char at a time and adds newlines and tabs only outside quoted strings:
     * {"a":1} becomes "{\n\t\"a\":1\n}", because '{' opens indent 1 and '}' drops back to 0 before
     * being appended.
     */
    private static String formatJson(String jsonString) {

        if (jsonString == null || "".equals(jsonString)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int length = jsonString.length();

        boolean isInQuotationMarks = false;
        char lastCh = 0;
        int indent = 0;

        for (int i = 0; i < length; i++) {
            char ch = jsonString.charAt(i);
            switch (ch) {
                case '{':
                case '[':
                    sb.append(ch);
                    if (!isInQuotationMarks) {
                        sb.append('\n');
                        indent++;
                        addIndentBlank(sb, indent);
                    }
                    break;
                case ',':
                    sb.append(ch);
                    // A comma right after a backslash, or inside quotes, stays on its line.
                    if (lastCh != '\\' && !isInQuotationMarks) {
                        sb.append('\n');
                        addIndentBlank(sb, indent);
                    }
                    break;
                case '}':
                case ']':
                    // Closers inside quoted text are copied without a line break or change of
                    // indent.
                    if (!isInQuotationMarks) {
                        sb.append('\n');
                        indent--;
                        addIndentBlank(sb, indent);
                    }
                    sb.append(ch);
                    break;
                case '"':
                    // A quote right after a backslash counts as escaped and does not switch the
                    // in-quotes state.
                    if (lastCh != '\\') {
                        isInQuotationMarks = !isInQuotationMarks;
                    }
                    sb.append(ch);
                    break;
                default:
                    sb.append(ch);
                    break;
            }
            lastCh = ch;
        }

        return sb.toString();
    }

    private static void innerLog(int level, String tag, String strMessage) {

    }

    /**
     * The parameter TAG hides the class field of the same name. Exceptions from formatting or
     * splitting are caught and printed rather than thrown.
     */
    public synchronized static void json(String TAG, String info) {
        if (configLogLevel > LOG_LEVEL_OFF) {
            try {
                String[] strs = splitStr(formatJson(info));
                for (String str : strs) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                e.toString();
            }
        }
    }

    /**
     * Prints to standard error unless logging is set to LOG_LEVEL_OFF; a null exception is
     * ignored.
     */
    public static void printStackTrace(Exception e) {
        if (configLogLevel != LOG_LEVEL_OFF) {
            if (e != null) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置日志级别
     * @param level 0-6
     */
    public static void setLogLevel(int level) {
        // Any int is stored without a range check.
        configLogLevel = level;
    }
}
