/*
 * Keeps a rolling log in a local SQLite table and can fill that table from the app's own logcat
 * stream. insertLog stamps each row with the local time and trims the table once it reaches 5000
 * rows. getLatestLogs reads the newest rows back in oldest-first order, clearLogsKeepLatest cuts
 * the table down to a given size, and formatLogs turns entries into plain text. startLogcatCapture
 * runs a background thread that feeds each captured line through insertLog until stopLogcatCapture
 * clears the shared flag and thread reference. Callers reach all of this through the single
 * instance from getInstance.
 */
package com.selvetix.htkjtrip.corpfoundation.logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "app_logs.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_LOGS = "logs";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_TAG = "tag";
    private static final String COLUMN_MSG = "msg";

    /**
     * Once the row count reaches MAX_LOG_COUNT, insertLog first deletes the DELETE_COUNT oldest
     * rows. A full table of 5000 therefore drops to 1000 rows and holds 1001 after the insert.
     */
    private static final int MAX_LOG_COUNT = 5000;
    private static final int DELETE_COUNT = 4000;
    private static final int QUERY_LIMIT = 1000;
    private static final int KEEP_COUNT_ON_SEND = 500;

    private static LogDbHelper instance;
    /**
     * Both fields are volatile because the capture thread reads them while other threads start or
     * stop it. The loop runs only while the flag is set and the running thread is still the one
     * stored here.
     */
    private static volatile boolean logcatRunning = false;
    private static volatile Thread logcatThread;

    public static class LogEntry {
        public String time;
        public String tag;
        public String msg;

        public LogEntry(String time, String tag, String msg) {
            this.time = time;
            this.tag = tag;
            this.msg = msg;
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single helper. It keeps the application
     * context, so the Context passed in matters only on the first call.
     */
    public static synchronized LogDbHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new LogDbHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    private LogDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_LOGS + " (" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_TIME + " TEXT NOT NULL, " +
                COLUMN_TAG + " TEXT NOT NULL, " +
                COLUMN_MSG + " TEXT)");
    }

    /**
     * Drops the table and recreates it, so every stored log is lost on a version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS);
        onCreate(db);
    }

    /**
     * One database handle serves the count, the trim and the insert. A null tag or message becomes
     * an empty string because the tag column is NOT NULL. Any failure is printed and swallowed, so
     * callers never see an exception.
     */
    public void insertLog(String tag, String msg) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            int count = getLogCount(db);
            if (count >= MAX_LOG_COUNT) {
                deleteOldestLogs(db);
            }
            ContentValues values = new ContentValues();
            // A new formatter is created on each call and uses the device's default locale.
            values.put(COLUMN_TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
            values.put(COLUMN_TAG, tag != null ? tag : "");
            values.put(COLUMN_MSG, msg != null ? msg : "");
            db.insert(TABLE_LOGS, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the query fails, which makes insertLog skip trimming for that call.
     */
    private int getLogCount(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_LOGS, null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void deleteOldestLogs(SQLiteDatabase db) {
        try {
            // AUTOINCREMENT ids only grow, so the lowest ids belong to the oldest rows.
            db.execSQL("DELETE FROM " + TABLE_LOGS + " WHERE " + COLUMN_ID + " IN " +
                    "(SELECT " + COLUMN_ID + " FROM " + TABLE_LOGS + " ORDER BY " + COLUMN_ID + " ASC LIMIT " + DELETE_COUNT + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns up to limit entries. After a failure it returns whatever was read so far, which may
     * be an empty list.
     */
    public List<LogEntry> getLatestLogs(int limit) {
        List<LogEntry> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();

            cursor = db.rawQuery("SELECT " + COLUMN_TIME + ", " + COLUMN_TAG + ", " + COLUMN_MSG +
                    " FROM " + TABLE_LOGS + " ORDER BY " + COLUMN_ID + " DESC LIMIT " + limit, null);

            while (cursor.moveToNext()) {
                String time = cursor.getString(0);
                String tag = cursor.getString(1);
                String msg = cursor.getString(2);

                list.add(new LogEntry(time, tag, msg));
            }

            // The query returns the newest rows first, and reversing gives chronological order.
            // For example, ids 1 to 10 with limit 3 are read as 10, 9, 8 and come back as 8, 9,
            // 10.
            Collections.reverse(list);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Deletes the oldest rows beyond keepCount. With 1200 rows and keepCount 500, the 700 lowest
     * ids go; with 500 rows or fewer, nothing is removed.
     */
    public void clearLogsKeepLatest(int keepCount) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            int count = getLogCount(db);
            if (count > keepCount) {
                int deleteCount = count - keepCount;
                db.execSQL("DELETE FROM " + TABLE_LOGS + " WHERE " + COLUMN_ID + " IN " +
                        "(SELECT " + COLUMN_ID + " FROM " + TABLE_LOGS + " ORDER BY " + COLUMN_ID + " ASC LIMIT " + deleteCount + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one line per entry as time, tag and message separated by spaces. An empty list yields
     * an empty string.
     */
    public static String formatLogs(List<LogEntry> logs) {
        StringBuilder sb = new StringBuilder();
        for (LogEntry log : logs) {
            sb.append(log.time).append(" ").append(log.tag).append(" ").append(log.msg).append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns at once if a capture is already running. The thread is a daemon, so it does not keep
     * the process alive on its own.
     */
    public void startLogcatCapture() {
        if (logcatRunning) return;
        logcatRunning = true;

        logcatThread = new Thread(() -> {
            Process process = null;
            BufferedReader reader = null;
            try {
                // Clears the logcat buffer and waits for that to finish, so only lines written
                // after the start are captured.
                Runtime.getRuntime().exec("logcat -c").waitFor();

                String cmd = "logcat -v time";
                process = Runtime.getRuntime().exec(cmd);
                reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()), 8192);
                SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());

                // The loop stops when the flag is cleared, when stopLogcatCapture has replaced or
                // nulled the stored thread, or when the stream ends. It sees a stop only at its
                // next check, after the current readLine returns.
                while (logcatRunning && logcatThread == Thread.currentThread()) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    try {
                        // Lines of 20 characters or fewer cannot hold both a timestamp and a tag,
                        // so they are skipped.
                        if (line.length() > 20) {
                            inputFormat.format(new Date());

                            // the tag sits between the first space after the timestamp and the next ':'
                            String tag = "LOGCAT";
                            // With -v time, the MM-dd HH:mm:ss.SSS stamp fills indices 0 to 17, so
                            // the search normally finds the space at 18. For a remainder of
                            // "D/MyTag( 123): hi", the tag becomes "D/MyTag( 123)". Without a
                            // space or a later colon, the tag stays LOGCAT.
                            int levelPos = line.indexOf(' ', 18);
                            if (levelPos > 0) {
                                int tagEnd = line.indexOf(':', levelPos);
                                if (tagEnd > levelPos) {
                                    tag = line.substring(levelPos + 1, tagEnd).trim();
                                }
                            }

                            // The whole raw line is stored as the message, and each insert goes
                            // through the same trimming as any other log.
                            insertLog(tag, line);
                        }
                    } catch (Exception e) {
                        // skip lines that cannot be stored
                    }
                }

                reader.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Destroying the process ends the logcat child whichever way the loop exited.
                if (process != null) {
                    process.destroy();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }, "LogcatCapture");

        logcatThread.setDaemon(true);
        logcatThread.start();
    }

    /**
     * Nulling the reference makes the loop's identity check fail the next time the loop tests it.
     */
    public void stopLogcatCapture() {
        logcatRunning = false;
        if (logcatThread != null) {
            logcatThread.interrupt();
            logcatThread = null;
        }
    }
}
