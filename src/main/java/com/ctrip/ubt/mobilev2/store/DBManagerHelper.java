/*
 * Persists analytics messages and key/value configuration in a local SQLite file through one
 * shared instance. Messages are stored as protobuf blobs in a normal table or a realtime table,
 * chosen per message. They are read back newest first, with parse failures purged. They are
 * deleted by id, by age or by priority, and get retry counts bumped. Each public operation first
 * calls dbisOpen, which lazily retries opening the database until it succeeds, so callers need no
 * setup step. Errors are swallowed and reported through catchError, and methods return empty,
 * default or false results instead of throwing. Writes that change many rows hold the instance
 * lock, and large deletes may be followed by VACUUM to shrink the file.
 */
package com.ctrip.ubt.mobilev2.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTDataType;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;
import com.squareup.wire.Wire;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManagerHelper {

    /**
     * Null until dbInit succeeds, and set back to null when an init attempt throws, which is what
     * makes dbisOpen retry.
     */
    private SQLiteDatabase sqlitedb;
    private SqliteDBHelper sqliteHelper;
    private static final String LOG_TAG = "UBTMobileAgent-DBManagerHelper";
    private static final String DB_ERROR_DISKFULL = "database or disk is full";
    private static final String DB_ERROR_SQLITEERR = "SQLiteException in ";
    private File dataBaseFile;
    /**
     * Static flag set to true only by the disk-full branch of save and read through getDBIsFull;
     * nothing in this class sets it back to false.
     */
    private static boolean dbIsFull = false;
    /**
     * Static, so a successful open is remembered even if dbInit is reached again; it gates every
     * further init attempt.
     */
    private static boolean dbInitSucceed = false;
    private static final String INSERT_SQL = "INSERT INTO ubt_msg (type,priority,ts,msg_data) VALUES(?,?,?,?)";
    private static final String INSERT_RT_SQL = "INSERT INTO ubt_msg_rt (type,ts,msg_data) VALUES(?,?,?)";
    private static final String INSERT_CONFIG_SQL = "INSERT INTO ubt_config (configkey,configvalue) VALUES(?,?)";
    /**
     * Deleting at least this many rows in one remove call triggers a VACUUM. Smaller deletes leave
     * the file size unchanged.
     */
    private static final int CLEAN_ROW_COUNT = 100;


    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, which happens
     * on the first getInstance call, and class initialization runs only once.
     */
    public static class DBManagerHelperHolder {
        private final static DBManagerHelper INSTANCE = new DBManagerHelper();

        public static DBManagerHelper getInstance() {
            return INSTANCE;
        }

        private DBManagerHelperHolder() {
        }
    }

    /**
     * Catches every throwable so that the singleton is always constructed, even when the database
     * cannot be opened yet; later calls retry through dbisOpen.
     */
    private DBManagerHelper() {
        try {
            dbInit();
        } catch (Throwable ex) {
            catchError("Error occurred during DBManagerHelper Init", ex, false);
        }
    }

    public static DBManagerHelper getInstance() {
        return DBManagerHelperHolder.getInstance();
    }

    /**
     * Maps REALTIME to ubt_msg_rt and NORMAL to ubt_msg; any other value, null included, yields an
     * empty name.
     */
    private String getTableName(UBTPriorityType priority) {
        String tableName = "";
        if (UBTPriorityType.REALTIME == priority) {
            tableName = "ubt_msg_rt";
        } else if (UBTPriorityType.NORMAL == priority) {
            tableName = "ubt_msg";
        }

        return tableName;
    }

    /**
     * Returns 0 when the database is not open or the query fails. Otherwise it returns the single
     * count(1) value from the chosen table.
     */
    public long getRowCount(UBTPriorityType priority) {
        long count = 0;
        String sql = "select count(1) from " + getTableName(priority);

        Cursor cursor = null;
        if (!dbisOpen()) {
            return count;
        }
        try {
            cursor = sqlitedb.rawQuery(sql, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                count = cursor.getLong(0);
            }
        } catch (SQLiteException ex) {
            catchError("SQLiteException in getRowCount", ex, false);
        } catch (Throwable ex) {
            catchError("Error occurred during getRowCount", ex, false);
        } finally {
            close(cursor);
        }
        return count;
    }

    /**
     * Returns up to limitSize parsed messages, newest id first. Rows whose blob cannot be decoded
     * (SubPack null) are not returned and are deleted after the cursor is closed, so the same bad
     * rows are not fetched again on the next call.
     */
    public List<Message> query(int limitSize, UBTPriorityType priority) {
        List<Message> list = new ArrayList<Message>();
        Cursor cursor = null;
        List<Long> badMsgIds = null;
        String TAG = "";

        try {
            cursor = dispatchRawQuery(limitSize, priority);

            if (cursor != null) {
                Message message;
                while (cursor.moveToNext()) {
                    message = createMsgFromCursor(cursor);
                    if (message.getSubPack() != null) {
                        list.add(message);
                    } else {
                        if (badMsgIds == null) {
                            badMsgIds = new ArrayList<Long>();
                        }
                        badMsgIds.add(message.getId());
                    }
                }
                // Logs only when at least one message was parsed; an empty or failed query returns
                // an empty list without logging.
                if (list.size() > 0) {
                    TAG = priority.toString() + " query effect mobile-msg from sqlite, rows: " + list.size();
                    LogCatUtil.i(LOG_TAG, TAG);
                }
            }

        } catch (SQLiteException ex) {
            catchError("SQLiteException in query", ex, false);
        } catch (Throwable ex) {
            catchError("Error occurred during query", ex, false);
        } finally {
            close(cursor);
        }


        // Runs after the finally block so the delete happens once the read cursor on the same
        // table has been closed.
        if (badMsgIds != null && badMsgIds.size() > 0) {
            remove(badMsgIds, priority);
            TAG = priority.toString() + " parse failed mobile-msg will be removed, rows: " + badMsgIds.size();
            LogCatUtil.d(LOG_TAG, TAG);
        }
        return list;
    }

    /**
     * Deletes the given ids from the table for this priority. The delete and the optional VACUUM
     * run under the instance lock, so they do not interleave with save or saveConfig. Returns true
     * once the delete ran, even if zero rows matched, and false when the database is closed or any
     * error occurred.
     */
    public boolean remove(List<Long> lsIds, UBTPriorityType priority) {
        int rowCount = 0;
        if (dbisOpen()) {
            try {
                String tableName = getTableName(priority);
                final String[] msgIds = formatMsgIds(lsIds);
                synchronized (this) {
                    // The id list becomes one bound placeholder per id, e.g. ids [5, 9, 12] give "
                    // id IN (?,?,?)" with args {"5","9","12"}.
                    rowCount = sqlitedb.delete(tableName, " id IN (" + makePlaceholders(lsIds) + ")", msgIds);
                    cleanDBSpaceWithCount(rowCount);
                }
                String TAG = priority.toString() + " ack remove mobile-msg from sqlite, rows: " + rowCount;
                LogCatUtil.i(LOG_TAG, TAG);
                return true;
            } catch (SQLiteDatabaseLockedException ex) {
                catchError("DB locked in remove", ex, false);
            } catch (SQLiteException ex) {
                catchError("SQLiteException in remove", ex, false);
            } catch (Throwable ex) {
                catchError("Error occurred during remove", ex, false);
            }

        }
        return false;
    }

    /**
     * Deletes the maxNumber rows with the lowest ids, meaning the oldest inserts, whatever the
     * current row count is. A non-positive maxNumber does nothing. The log reports the requested
     * count, not the number actually deleted.
     */
    public void removeIfOverMax(int maxNumber, UBTPriorityType priority) {

        if (dbisOpen() && maxNumber > 0) {
            try {
                String tableName = getTableName(priority);
                // The table name is concatenated because it cannot be bound; only the LIMIT value
                // is a parameter.
                String sql = "DELETE FROM " + tableName + " WHERE id IN ( SELECT id FROM " + tableName + " ORDER BY id ASC LIMIT ?) ";

                sqlitedb.execSQL(sql, new Object[]{maxNumber});
                cleanDBSpace();
                String TAG = priority.toString() + " removeIfOverMax mobile-msg from sqlite, rows: " + maxNumber;
                LogCatUtil.i(LOG_TAG, TAG);
            } catch (SQLiteDatabaseLockedException ex) {
                catchError("DB locked in removeIfOverMax", ex, false);
            } catch (SQLiteException ex) {
                catchError("SQLiteException in removeIfOverMax", ex, false);
            } catch (Throwable ex) {
                catchError("Error occurred during removeIfOverMax", ex, false);
            }
        }
    }

    /**
     * Drops every row whose priority column is at or below the given value, e.g. priority 2
     * removes rows with priority 0, 1 and 2, then vacuums only if something was deleted.
     */
    public void removeIfLackSpace(short priority, UBTPriorityType priorityType) {
        if (!dbisOpen()) {
            return;
        }

        try {
            String tableName = getTableName(priorityType);
            int size = sqlitedb.delete(tableName, " priority <= ?", new String[]{String.valueOf(priority)});
            if (size > 0) {
                cleanDBSpace();
            }

            String TAG = "removeIfLackSpace mobile-msg from sqlite, rows: " + size;
            LogCatUtil.i(LOG_TAG, TAG);
        } catch (SQLiteDatabaseLockedException ex) {
            catchError("DB locked in removeIfLackSpace", ex, false);
        } catch (SQLiteException ex) {
            catchError("SQLiteException in removeIfLackSpace", ex, false);
        } catch (Throwable ex) {
            catchError("Error occurred during removeIfLackSpace", ex, false);
        }
    }

    /**
     * 根据PriorityType进行插入
     *
     * @param msgList
     */
    public void save(List<Message> msgList) {
        // Proceeds only for a non-empty list with an open database. The whole batch is one
        // transaction, so either every message is inserted or none is.
        if (!(msgList == null || msgList.isEmpty() || !dbisOpen())) {
            synchronized (this) {
                try {
                    sqlitedb.beginTransaction();
                    for (Message msg : msgList) {
                        saveMsg(msg);
                    }
                    sqlitedb.setTransactionSuccessful();
                } catch (SQLiteFullException ex) {
                    // An insert failed with SQLITE_FULL. The flag is recorded and the error is
                    // reported as fatal with the batch size.
                    dbIsFull = true;
                    catchError(DB_ERROR_DISKFULL + " in save", ex, true, "save list size is:" + msgList.size());
                    // Ends the transaction without marking it successful, which rolls back this
                    // batch before sqlite_sequence is touched outside it.
                    if (sqlitedb.inTransaction()) {
                        sqlitedb.endTransaction();
                    }
                    // SQLite also reports "full" when an AUTOINCREMENT counter reaches its limit.
                    // Deleting sqlite_sequence rows whose seq is at least Long.MAX_VALUE - 1
                    // clears such a counter so later inserts can get ids again.
                    if (updateMaxSeq(Long.MAX_VALUE - 1) > 0) {
                        LogCatUtil.e(LOG_TAG, "update to seq num to 0");
                    }
                } catch (SQLiteDatabaseLockedException ex) {
                    catchError("DB locked in save", ex, false);
                } catch (SQLiteException ex) {
                    catchError("SQLiteException in save", ex, false);
                } catch (IllegalStateException ex) {
                    catchError("DB begin transaction error in save", ex, false);
                } catch (Throwable ex) {
                    catchError("Error occurred during save", ex, false);
                } finally {
                    // Rolls back any transaction still open after an earlier exception, since
                    // setTransactionSuccessful was not reached. A failure here is only logged, so
                    // save never throws.
                    try {
                        if (sqlitedb != null && sqlitedb.inTransaction()) {
                            sqlitedb.endTransaction();
                        }
                    } catch (Throwable ex) {
                        catchError("DB end transaction error in save", ex, false);
                    }
                }
            }
        }
    }

    /**
     * Increments retry for each id in turn, without a transaction. If one update throws, the ids
     * already processed keep their increment, the rest are skipped, and false is returned.
     */
    public boolean update(List<Long> idList, UBTPriorityType priorityType) {
        boolean updateResult = false;
        if (dbisOpen()) {
            try {
                for (Long id : idList) {
                    addRetryCount(id, priorityType);
                }
                String TAG = priorityType.toString() + " batch update queue-msg retry count, rows: " + idList.size();
                LogCatUtil.d(LOG_TAG, TAG);
                updateResult = true;
            } catch (SQLiteDatabaseLockedException ex) {
                catchError("DB locked in update", ex, false);
            } catch (SQLiteException ex) {
                catchError("SQLiteException in update", ex, false);
            } catch (Throwable ex) {
                catchError("Error occurred during update", ex, false);
            }
        }

        return updateResult;
    }

    /**
     * Inserts each entry with a plain INSERT, skipping null or empty keys. There is no
     * transaction, so rows inserted before a failure stay. A disk-full error is reported as fatal,
     * and other errors only as logged.
     */
    public void saveConfig(Map<String, String> configMap) {
        if (!(configMap == null || configMap.isEmpty() || !dbisOpen())) {
            synchronized (this) {
                try {
                    for (Map.Entry<String, String> entryMap : configMap.entrySet()) {
                        String key = entryMap.getKey();
                        if (!TextUtils.isEmpty(key)) {
                            sqlitedb.execSQL(INSERT_CONFIG_SQL, new Object[]{key, entryMap.getValue()});
                        }
                    }
                } catch (SQLiteFullException ex) {
                    catchError(DB_ERROR_DISKFULL + " in saveConfig", ex, true, "save config size is:" + configMap.size());
                } catch (SQLiteDatabaseLockedException ex) {
                    catchError("DB locked in saveConfig", ex, false);
                } catch (SQLiteException ex) {
                    catchError("SQLiteException in saveConfig", ex, false);
                } catch (Throwable ex) {
                    catchError("Error occurred during saveConfig", ex, false);
                }
            }
        }
    }

    /**
     * Reads every config row into a map, dropping rows with an empty key. It does not call
     * dbisOpen, so a null database shows up as an exception caught below, and an empty map is
     * returned.
     */
    public Map<String, String> queryAllConfig() {
        Map<String, String> configMap = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            cursor = sqlitedb.rawQuery("select * from ubt_config", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(cursor.getColumnIndex("configkey"));
                    String value = cursor.getString(cursor.getColumnIndex("configvalue"));
                    if (!TextUtils.isEmpty(key)) {
                        configMap.put(key, value);
                    }
                }
                String TAG = " queryAllConfig from sqlite, rows: " + configMap.size();
                LogCatUtil.d(LOG_TAG, TAG);
            }
        } catch (SQLiteException ex) {
            catchError("SQLiteException in queryAllConfig", ex, false);
        } catch (Throwable ex) {
            catchError("Error occurred during queryAllConfig", ex, false);
        } finally {
            close(cursor);
        }

        return configMap;
    }

    /**
     * Returns defaultValue when the key is empty, the database is not open, no row matches, or the
     * query fails. Otherwise it returns configvalue from the first matching row.
     */
    public String queryConfigByKey(String key, String defaultValue) {
        String value = defaultValue;
        if (TextUtils.isEmpty(key)) {
            return value;
        }
        if (dbisOpen()) {
            Cursor cursor = null;
            try {
                cursor = sqlitedb.rawQuery("select configvalue from ubt_config where configkey = ?", new String[]{key});
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (cursor.getCount() > 0) {
                        value = cursor.getString(0);
                    }
                }

            } catch (SQLiteException ex) {
                catchError("SQLiteException in queryConfigByKey", ex, false);
            } catch (Throwable ex) {
                catchError("Error occurred during queryConfigByKey", ex, false);
            } finally {
                close(cursor);
            }
        }

        return value;
    }

    /**
     * Uses SQLiteDatabase.replace, which returns the new row id or -1 on error, so true means the
     * write succeeded. The logged "rows" value is that row id.
     */
    public boolean updateConfig(String key, String configValue) {
        boolean updateResult = false;
        if (!TextUtils.isEmpty(key) && dbisOpen()) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("configkey", key);
                cv.put("configvalue", configValue);
                long rowCount = sqlitedb.replace("ubt_config", null, cv);
                updateResult = rowCount >= 0;
                String TAG = " batch updateConfig, rows: " + rowCount;
                LogCatUtil.d(LOG_TAG, TAG);
            } catch (SQLiteDatabaseLockedException ex) {
                catchError("DB locked in updateConfig", ex, false);
            } catch (SQLiteException ex) {
                catchError("SQLiteException in updateConfig", ex, false);
            } catch (Throwable ex) {
                catchError("Error occurred during updateConfig", ex, false);
            }
        }

        return updateResult;
    }

    /**
     * Messages with priority 99 go to ubt_msg_rt, whose priority column defaults to 99. All other
     * messages go to ubt_msg. A message with a null type is skipped without any error.
     */
    private void saveMsg(Message message) {
        if (!(!dbisOpen() || message == null || message.getType() == null)) {

            // priority 99 is stored in the realtime table
            if (message.getPriority() == Constant.DISPATCH_REALTIME_PRIORITY) {
                // The realtime insert has no priority value; only the normal table gets the
                // message's priority column.
                Object[] args = new Object[]{message.getTypeId(), message.getOfferTime(), message.getSubPack().toByteArray()};
                sqlitedb.execSQL(INSERT_RT_SQL, args);
            } else {
                Object[] args = new Object[]{message.getTypeId(), message.getPriority(), message.getOfferTime(), message.getSubPack().toByteArray()};
                sqlitedb.execSQL(INSERT_SQL, args);
            }
        }
    }

    /**
     * 初始化DB
     */
    private synchronized void dbInit() {
        // Runs only while an Android context is available and no earlier attempt has succeeded. It
        // opens UBTMSG.db at schema version 2 with write-ahead logging and caches the file path
        // for getDBFileKBytes.
        try {
            if (DispatcherContext.getInstance().getContext() != null && !dbInitSucceed){
                sqliteHelper = new SqliteDBHelper(DispatcherContext.getInstance().getContext(), "UBTMSG.db", 2);
                sqlitedb = sqliteHelper.getWritableDatabase();
                sqlitedb.enableWriteAheadLogging();
                initSQLitePragma();
                dataBaseFile = DispatcherContext.getInstance().getContext().getDatabasePath("UBTMSG.db");
                dbInitSucceed = true;
            }
        } catch (Throwable e) {
            // Clearing the handle makes the next dbisOpen call try the whole initialization again.
            sqlitedb = null;
            catchError("Error occurred during DBManagerHelper Init", e, false);
        }
    }

    /**
     * Retries initialization on every call until it has succeeded, then reports whether the handle
     * is non-null and still open.
     */
    private boolean dbisOpen() {
        if (sqlitedb == null || !dbInitSucceed) {
            dbInit();
        }
        return sqlitedb != null && sqlitedb.isOpen();
    }

    /**
     * Decodes a stored blob with Wire. Null data or any parse exception gives null, which query
     * treats as a bad row to delete.
     */
    private com.ctrip.ubt.protobuf.Package.SubPack createSubPack(byte[] data) {
        if (data == null) {
            return null;
        }
        com.ctrip.ubt.protobuf.Package.SubPack subPack = null;
        try {
            subPack = new Wire().parseFrom(data, com.ctrip.ubt.protobuf.Package.SubPack.class);
        } catch (Exception e) {
            catchError("PB Deserialize Error", e, false);
        }
        return subPack;
    }

    /**
     * Ids that are zero or negative are ignored. A null id fails on unboxing, and that exception
     * is caught by the caller update. The Long is appended as text to the UPDATE statement.
     */
    private void addRetryCount(Long id, UBTPriorityType priorityType) {
        if (id <= 0)
            return;
        String sql = "UPDATE " + getTableName(priorityType) + " SET retry = retry + 1 WHERE id = ";
        sqlitedb.execSQL(sql + id);
    }

    /**
     * Columns are looked up by name from a SELECT *, so the cursor must come from one of the
     * message tables. The blob is decoded here, and a failed decode leaves SubPack null.
     */
    private Message createMsgFromCursor(Cursor cursor) {
        Message message = new Message();

        message.setId(cursor.getLong(cursor.getColumnIndex("id")));
        message.setTypeId(cursor.getInt(cursor.getColumnIndex("type")));
        message.setPriority(cursor.getShort(cursor.getColumnIndex("priority")));
        message.setOfferTime(cursor.getLong(cursor.getColumnIndex("ts")));
        message.setSubPack(createSubPack(cursor.getBlob(cursor.getColumnIndex("msg_data"))));
        message.setRetry(cursor.getInt(cursor.getColumnIndex("retry")));
        message.setCompress(cursor.getInt(cursor.getColumnIndex("compress")));
        message.setExt(cursor.getInt(cursor.getColumnIndex("ext")));
        message.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
        return message;
    }

    /**
     * Returns null when the database is not open. Otherwise it returns an open cursor over at most
     * limit rows, newest id first and lower retry first among equal ids. The caller must close it.
     */
    private Cursor dispatchRawQuery(int limit, UBTPriorityType priority) {
        if (!dbisOpen()) {
            return null;
        }
        String tableName = getTableName(priority);
        String sql = "SELECT * FROM " + tableName + " ORDER BY id DESC,retry ASC LIMIT ?";

        String topicButTypes = hasCloseTopicSql();
        // When exclusion types are configured, the query keeps only rows whose type is in the
        // remaining allowed list.
        if (!TextUtils.isEmpty(topicButTypes)) {
            sql = "SELECT * FROM " + tableName + " where type IN (" + topicButTypes + ") ORDER BY id DESC,retry ASC LIMIT ?";
        }

        String[] param = new String[]{String.valueOf(limit)};
        Cursor cursor = sqlitedb.rawQuery(sql, param);
        return cursor;
    }

    /**
     * Builds the list of type numbers to keep: all ordinals of UBTDataType minus the
     * comma-separated excluded ones. E.g. with five values and exclusions "1,3": "0,1,2,3,4,"
     * becomes "0,2,3,4,", then "0,2,4,", then "0,2,4". With no exclusions configured it returns an
     * empty string, and the unfiltered query is used.
     */
    private String hasCloseTopicSql() {
        String topic = ConfigManager.getInstance().getQueryExcludeTypes();
        String topicButTypes = "";
        if (!TextUtils.isEmpty(topic)) {
            int maxLength = UBTDataType.values().length;
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < maxLength; i++) {
                result.append(i);
                result.append(",");
            }

            String tempStr = result.toString();
            String[] types = topic.split(",");
            for (String typeItem : types) {
                tempStr = tempStr.replace(typeItem + ",", "");
            }
            if (tempStr.endsWith(",")) {
                tempStr = tempStr.substring(0, tempStr.length() - 1);
            }
            topicButTypes = tempStr;
        }
        return topicButTypes;
    }

    /**
     * 关闭数据库
     */
    public void closeDB() {
        // Closes through the helper. If the helper was never created, the resulting exception is
        // caught and logged.
        try{
            sqliteHelper.close();
        } catch (Throwable e){
            catchError("DB close Error", e, false);
        }
    }

    /**
     * VACUUM rewrites the file to release space from deleted rows. SQLite refuses it inside an
     * open transaction, so it is skipped in that case.
     */
    private void cleanDBSpace() {
        if (!dbisOpen()) {
            return;
        }
        try {
            if (!sqlitedb.inTransaction()) {
                sqlitedb.execSQL("VACUUM");
            }
        } catch (Throwable e) {
            catchError("DB VACUUM Error", e, false);
        }
    }

    /**
     * Same as cleanDBSpace but only when deletedCount reaches CLEAN_ROW_COUNT, e.g. 150 deleted
     * rows vacuum and 99 do not. Lock errors are reported separately.
     */
    private void cleanDBSpaceWithCount(int deletedCount) {
        if (deletedCount >= CLEAN_ROW_COUNT) {
            if (!dbisOpen()) {
                return;
            }
            try {
                if (!sqlitedb.inTransaction()) {
                    sqlitedb.execSQL("VACUUM");
                }
            } catch (SQLiteDatabaseLockedException ex) {
                catchError("DB locked in cleanDBSpaceWithCount", ex, false);
            } catch (Throwable e) {
                catchError("DB VACUUM Error", e, false);
            }
        }
    }

    /**
     * Size of the main database file in KB, e.g. 3072 bytes gives 3.0. It is 0 until init has
     * succeeded or when the file is absent, and it excludes the WAL file.
     */
    public double getDBFileKBytes() {
        if (dataBaseFile != null && dataBaseFile.exists()) {
            return dataBaseFile.length() / 1024.0;
        }
        return 0;
    }

    /**
     * Produces one "?" per id, e.g. three ids give "?,?,?", matching the array from formatMsgIds
     * in length and order.
     */
    private String makePlaceholders(List<Long> lsIds) {
        StringBuilder sb = new StringBuilder("?");
        int len = lsIds.size();
        for (int i = 1; i < len; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    private String[] formatMsgIds(List<Long> lsIds) {
        int len = lsIds.size();
        String[] msgIds = new String[len];
        for (int i = 0; i < len; i++) {
            msgIds[i] = String.valueOf(lsIds.get(i));
        }
        return msgIds;
    }

    public boolean getDBIsFull() {
        return dbIsFull;
    }

    /**
     * Closes each non-null argument. Cursor implements Closeable, which is how cursors are
     * released here. A close failure is logged and does not stop the others.
     */
    private void close(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (IOException e) {
                        catchError("DB Cursor Close Error", e, false);
                    }
                }
            }
        }
    }

    private void initSQLitePragma() {
        Cursor cursor = null;
        try {
            cursor = sqlitedb.rawQuery("PRAGMA journal_size_limit=4096", null);
        } catch (SQLiteException ex) {
            catchError("SQLiteException in initSQLitePragma", ex, false);
        } catch (Throwable ex) {
            catchError("Error occurred during initSQLitePragma", ex, false);
        } finally {
            close(cursor);
        }
    }

    /**
     * Returns the number of sqlite_sequence rows deleted, which save uses only to decide whether
     * to log.
     */
    private int updateMaxSeq(long seq) {
        // 删除 sqlite_sequence 中 seq 不小于给定值的记录
        return sqlitedb.delete("sqlite_sequence", " seq >= " + seq, null);
    }

    /**
     * Non-fatal shorthand with no extra info. In this class only the disk-full branches of save
     * and saveConfig pass isFatal as true.
     */
    private void catchError(String message, Throwable ex, boolean isFatal) {
        catchError(message, ex, isFatal, "");
    }

    /**
     * Fatal errors go to sendFatalErrors with the extra errInfo, and the rest go to logError
     * without it. Both are tagged "$.error.sqlite", then written to logcat with the stack trace.
     */
    private void catchError(String message, Throwable ex, boolean isFatal, String errInfo) {
        if (isFatal) {
            ErrorHandler.getInstance().sendFatalErrors(new com.ctrip.ubt.mobilev2.common.Error("$.error.sqlite", message, ex, errInfo));
        } else {
            ErrorHandler.getInstance().logError(new com.ctrip.ubt.mobilev2.common.Error("$.error.sqlite", message, ex));
        }

        String errorTag = "catch DBManagerHelper Error, isFatal:" + isFatal + ",message:" + message;
        LogCatUtil.e(LOG_TAG, errorTag);
        ex.printStackTrace();
    }
}
