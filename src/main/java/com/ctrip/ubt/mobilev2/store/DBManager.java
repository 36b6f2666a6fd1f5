/*
 * Static facade over DBManagerHelper for the local store of queued messages, kept per priority
 * type, and of key/value configuration. Message calls check for null or empty input before
 * delegating. The config getters parse the stored strings into numbers. checkLocalDBForAppBoot
 * deletes a quarter of each type's rows per pass while the database file is over the size limit
 * from ConfigManager, reporting each trim as a metric.
 */
package com.ctrip.ubt.mobilev2.store;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.Debug;
import com.ctrip.ubt.mobilev2.common.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * > DB管理器
 *
 * @Class Name: DBManager
 */
public class DBManager {

    public static boolean deleteMessages(List<Long> ids, UBTPriorityType type) {
        boolean result = true;
        // A null or empty id list reports success without reaching the helper;
        // increaseMessageRetryCount below follows the same rule.
        if (null == ids || ids.isEmpty()) {
            result = true;
        } else {
            result = DBManagerHelper.getInstance().remove(ids, type);
        }
        return result;
    }

    public static boolean increaseMessageRetryCount(List<Long> ids, UBTPriorityType type) {
        boolean result = true;
        if (null == ids || ids.isEmpty()) {
            result = true;
        } else {
            result = DBManagerHelper.getInstance().update(ids, type);
        }
        return result;
    }

    public static long getRowCount(UBTPriorityType type) {
        return DBManagerHelper.getInstance().getRowCount(type);
    }

    public static void checkLocalDBForAppBoot() {
        // Row capacity comes from QUEUE_MAX_MESSAGE_SIZE (default 8000) and is read once before
        // the loop.
        int DBCapacity = ConfigManager.getInstance().getDBCapacity();
        // Repeats while the database file is at or over its size limit. Each pass re-reads both
        // row counts, so a pass that deletes rows is followed by a fresh size and count check.
        while (outofMaxSpace()) {

            UBTPriorityType realtimeType = UBTPriorityType.REALTIME;
            long realtimeCount = getRowCount(realtimeType);

            UBTPriorityType nomalType = UBTPriorityType.NORMAL;
            long nomalCount = getRowCount(nomalType);

            // A file over the size limit that holds fewer rows than the capacity ends the loop
            // without deleting anything.
            if (realtimeCount + nomalCount < DBCapacity) {
                Debug.getInstance().addLog("Clean DB over, current realtime count:" + realtimeCount + ";normal count:" + nomalCount);
                break;
            }

            //step 1. delete 25% items
            int delRealTimecount = (int) (realtimeCount / 4.0);
            // A quarter of each type, truncated. For example, 1000 realtime and 9000 normal rows
            // against capacity 8000 give 250 and 2250 deletions. A count below 4 gives 0 for that
            // type.
            int delNomalcount = (int) (nomalCount / 4.0);

            if (delRealTimecount >= 1 || delNomalcount >= 1) {
                DBManagerHelper.getInstance().removeIfOverMax(delRealTimecount, realtimeType);
                DBManagerHelper.getInstance().removeIfOverMax(delNomalcount, nomalType);
                Debug.getInstance().addLog("DB out of Max space, delete realtime count:" + delRealTimecount + ",normal count:" + delNomalcount);

                Map item = new HashMap();
                item.put("realtimecount", String.valueOf(realtimeCount));
                item.put("normalcount", String.valueOf(nomalCount));
                item.put("del_realtimecount", String.valueOf(delRealTimecount));
                item.put("del_normalcount", String.valueOf(delNomalcount));
                // The metric value is the total number of rows deleted; the row counts before the
                // trim and the per-type deletions travel as string fields.
                UBTMobileAgent.getInstance().sendMetric("$.storage.trim", delRealTimecount + delNomalcount, item);
            }
        }
    }

    /**
     * Gets n messages, direct query from the database
     *
     * @param count the count
     * @param type  the type
     * @return messages list
     */
    public static List<Message> getMessages(int count, UBTPriorityType type) {

        Debug.getInstance().addLog(type.toString() + " load message count is:" + count);
        return DBManagerHelper.getInstance().query(count, type);
    }

    /**
     * Gets n messages, the number of the query from the DISPATCH_DEQUEUE_SIZE configuration
     *
     * @param type the type
     * @return messages list
     */
    public static List<Message> getMessages(UBTPriorityType type) {
        return getMessages(ConfigManager.getInstance().getMaxQueryCount(), type);
    }


    /**
     * Gets details of the number of each message
     *
     * @return in db message statistics for dev
     */
    public static Map getInDBMessageStatisticsForDev() {
        Map map = new HashMap();
        map.put("NormalMsgCount", "" + getRowCount(UBTPriorityType.NORMAL));
        map.put("RealTimeMsgCount", "" + getRowCount(UBTPriorityType.REALTIME));
        // Kilobytes times 1024D is a double, so the string is in bytes with a decimal part, e.g.
        // "2097152.0". DBSize is the configured limit, also in bytes.
        map.put("CurrentDBSize", "" + DBManagerHelper.getInstance().getDBFileKBytes() * 1024D);
        map.put("DBSize", "" + ConfigManager.getInstance().getDBMaxFileSize());

        return map;
    }

    public static Map<String, String> getAllConfig() {
        return DBManagerHelper.getInstance().queryAllConfig();
    }

    public static int getConfigInt(String key, int defaultValue) {
        // The default is turned into a string and parsed back the same way as any stored value. A
        // stored value that is not a valid int makes parseInt throw NumberFormatException;
        // getConfigLong behaves the same with Long.
        return Integer.parseInt(DBManagerHelper.getInstance().queryConfigByKey(key, String.valueOf(defaultValue)));
    }

    public static long getConfigLong(String key, long defaultValue) {
        return Long.parseLong(DBManagerHelper.getInstance().queryConfigByKey(key, String.valueOf(defaultValue)));
    }

    public static String getConfigString(String key, String defaultValue) {
        return DBManagerHelper.getInstance().queryConfigByKey(key, defaultValue);
    }

    public static boolean updateConfig(String key, String value) {
        boolean result = true;
        // A null or empty key is not written, and the call still reports success.
        if (!TextUtils.isEmpty(key)) {
            result = DBManagerHelper.getInstance().updateConfig(key, value);
        }
        return result;
    }


    public static void saveMessages(List<Message> msgList) {
        if (null != msgList && !msgList.isEmpty()) {
            // Copies the caller's list into a new ArrayList before handing it to the helper;
            // saveConfig below does the same with a HashMap.
            ArrayList<Message> list = new ArrayList<Message>();
            list.addAll(msgList);
            DBManagerHelper.getInstance().save(list);
        }
    }

    public static void saveConfig(Map<String, String> config) {
        if (null != config && !config.isEmpty()) {
            HashMap<String, String> c = new HashMap<>();
            c.putAll(config);
            DBManagerHelper.getInstance().saveConfig(c);
        }
    }

    private static boolean outofMaxSpace() {
        // Integer division turns the byte limit into kilobytes: the default 10485760 becomes
        // 10240. The file counts as full at or above that value.
        return DBManagerHelper.getInstance().getDBFileKBytes() >= (ConfigManager.getInstance().getDBMaxFileSize() / 1024);
    }
}
