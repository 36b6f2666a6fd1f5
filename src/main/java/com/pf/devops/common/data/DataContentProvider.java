/*
 * Exposes this library's event store and a few app-lifecycle values through one content provider
 * keyed by URI path. The "events" path inserts, queries and deletes rows of the SQLite table
 * behind DataDBManager. Every other registered path maps to a single value: insert stores it and
 * query returns it as a one-row, one-column cursor. These values live either in the "devopsData"
 * preferences from getSpUtils or in two instance fields. Each entry point checks
 * DataDBManager.isDbWritable first, so when the database failed to open, even the
 * preference-backed values can be neither written nor read.
 */
package com.pf.devops.common.data;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.devops.common.utils.SPUtils;

public class DataContentProvider extends ContentProvider {
    private static final int EVENTS = 1;
    private static final int ACTIVITY_START_COUNT = 2;
    private static final int APP_START_TIME = 3;
    private static final int APP_END_DATA = 4;
    private static final int APP_PAUSED_TIME = 5;
    private static final int SESSION_INTERVAL_TIME = 6;
    private static final int LOGIN_ID = 7;
    private static final int CHANNEL_PERSISTENT = 8;
    private static final int FLUSH_DATA = 9;
    private static final int FIRST_PROCESS_START = 10;

    private Context mContext;
    private ContentResolver contentResolver;

    /**
     * Held only in memory, so after the provider's process restarts it reads back 0 until written
     * again.
     */
    private int startActivityCount = 0;
    /**
     * Starts true in each new provider process and, like the count, is not persisted.
     */
    private boolean isFirstProcessStarted = true;

    // Maps content URIs to the codes above
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        // Returning the URI unchanged is the only failure signal; only the events path shows
        // success, by appending a row id.
        if (!DataDBManager.getInstance().isDbWritable()) {
            return uri;
        }
        if (contentValues == null || contentValues.size() == 0) {
            return uri;
        }

        try {

            int tag = uriMatcher.match(uri);

            if (tag == EVENTS) {
                return insertEvent(uri, contentValues);
            }

            // An unmatched URI yields NO_MATCH, which no case handles, so nothing is stored. A
            // missing key makes getAsInteger or getAsLong return null, and the unboxing then
            // throws, which the catch below swallows.
            insert(tag, uri, contentValues);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Each tag reads the ContentValues key that equals its URI path, so callers insert under the
     * same name they later query.
     */
    private void insert(int tag, Uri uri, ContentValues contentValues) {

        switch (tag) {
            case ACTIVITY_START_COUNT:
                startActivityCount = contentValues.getAsInteger("activity_started_count");
                break;
            case APP_START_TIME:
                getSpUtils().put("app_start_time", contentValues.getAsLong("app_start_time").longValue());
                break;
            case APP_END_DATA:
                getSpUtils().put("app_end_data", contentValues.getAsString("app_end_data"));
                break;
            case APP_PAUSED_TIME:
                getSpUtils().put("app_end_time", contentValues.getAsLong("app_end_time").longValue());
                break;
            case LOGIN_ID:
                getSpUtils().put("events_login_id", contentValues.getAsString("events_login_id"));
                break;
            case SESSION_INTERVAL_TIME:
                int interval = contentValues.getAsInteger("session_interval_time");
                getSpUtils().put("session_interval_time", interval);
                //通知有session interval time 更改。
                contentResolver.notifyChange(uri, null);
                break;
            case FIRST_PROCESS_START:
                isFirstProcessStarted = contentValues.getAsBoolean("first_process_start");
                break;
        }

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!DataDBManager.getInstance().isDbWritable()) {
            return null;
        }

        Cursor cursor = null;
        try {

            int tag = uriMatcher.match(uri);
            if (tag == EVENTS) {
                return queryByTable("events", projection, selection, selectionArgs, sortOrder);
            }

            return query(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;

    }

    /**
     * Insert and query both go through this one named preference file, so each query case reads
     * the key its insert case wrote.
     */
    public static SPUtils getSpUtils() {
        String spName = "devopsData";
        return SPUtils.getInstance(spName);
    }


    /**
     * The cursor's single column is named after the key. For example, after inserting 30000 under
     * session_interval_time, querying that URI yields one row {session_interval_time: 30000}.
     */
    private Cursor query(int tag) {
        String key = null;
        Object values = null;
        switch (tag) {
            case ACTIVITY_START_COUNT:
                key = "activity_started_count";
                values = startActivityCount;
                break;
            case APP_START_TIME:
                key = "app_start_time";
                values = getSpUtils().getLong(key);
                break;
            case APP_END_DATA:
                key = "app_end_data";
                values = getSpUtils().getString(key);
                break;
            case APP_PAUSED_TIME:
                key = "app_end_time";
                values = getSpUtils().getLong(key);
                break;
            case LOGIN_ID:
                key = "events_login_id";
                values = getSpUtils().getString(key);
                break;
            case SESSION_INTERVAL_TIME:
                key = "session_interval_time";
                values = getSpUtils().getInt(key);
                break;
            case FIRST_PROCESS_START:
                key = "first_process_start";
                // Encoded as 1 or 0, so readers use getInt on the cursor.
                values = isFirstProcessStarted ? 1 : 0;
                break;
        }

        MatrixCursor c = new MatrixCursor(new String[]{key});
        c.addRow(new Object[]{values});
        return c;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {

        // No path supports updates; single values are overwritten by inserting again.
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {

        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String where, @Nullable String[] selectionArgs) {
        if (!DataDBManager.getInstance().isDbWritable()) {
            return 0;
        }
        int deleteCount = 0;
        try {
            // Only the events table can be deleted from. where and selectionArgs pass straight to
            // SQLiteDatabase.delete, so a null where removes every row.
            if (EVENTS == uriMatcher.match(uri)) {
                try {
                    deleteCount = DataDBManager.getInstance().getDatabase().delete("events", where, selectionArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteCount;
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        contentResolver = getContext().getContentResolver();
        String AUTHORITY = mContext.getApplicationContext().getPackageName() + ".mobile.devops.DataContentProvider";

        uriMatcher.addURI(AUTHORITY, "events", EVENTS);
        uriMatcher.addURI(AUTHORITY, "activity_started_count", ACTIVITY_START_COUNT);
        uriMatcher.addURI(AUTHORITY, "app_start_time", APP_START_TIME);
        uriMatcher.addURI(AUTHORITY, "app_end_data", APP_END_DATA);
        uriMatcher.addURI(AUTHORITY, "app_end_time", APP_PAUSED_TIME);
        uriMatcher.addURI(AUTHORITY, "session_interval_time", SESSION_INTERVAL_TIME);
        uriMatcher.addURI(AUTHORITY, "events_login_id", LOGIN_ID);
        uriMatcher.addURI(AUTHORITY, "first_process_start", FIRST_PROCESS_START);

        return true;
    }


    private Uri insertEvent(Uri uri, ContentValues contentValues) {
        // Rows missing either column are skipped and the bare URI is returned. On success the new
        // row id is appended, giving e.g. .../events/42; SQLiteDatabase.insert returns -1 on
        // failure, which gives .../events/-1.
        if (contentValues.containsKey("data")
                && contentValues.containsKey("created_at")) {
            long id = DataDBManager.getInstance().getDatabase().insert("events", "_id", contentValues);
            return ContentUris.withAppendedId(uri, id);
        }
        return uri;
    }

    private Cursor queryByTable(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            // Only SQLite errors are caught here, leaving null; the caller's broader catch handles
            // anything else.
            cursor = DataDBManager.getInstance().getDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return cursor;
    }


}
