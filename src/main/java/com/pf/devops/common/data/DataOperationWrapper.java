package com.pf.devops.common.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pf.devops.common.utils.LogUtils;

/**
 * Reads and writes the SDK's data through DataContentProvider, so every process of the app sees
 * the same events table and values.
 */
public class DataOperationWrapper {

    private static Context context;
    private static ContentResolver contentResolver;
    private static Uri eventsUri;
    private static Uri activityStartCountUri;
    private static Uri appStartTimeUri;
    private static Uri appEndDataUri;
    private static Uri appPausedTimeUri;
    private static Uri sessionIntervalTimeUri;
    private static Uri firstProcessStartUri;

    private DataOperationWrapper() {
    }

    /**
     * Builds the provider's URIs for this app: content://&lt;package&gt;.mobile.devops.DataContentProvider/...
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        contentResolver = context.getContentResolver();
        Uri base = Uri.parse("content://" + context.getPackageName() + ".mobile.devops.DataContentProvider");
        eventsUri = Uri.withAppendedPath(base, "events");
        activityStartCountUri = Uri.withAppendedPath(base, "activity_started_count");
        appStartTimeUri = Uri.withAppendedPath(base, "app_start_time");
        appEndDataUri = Uri.withAppendedPath(base, "app_end_data");
        appPausedTimeUri = Uri.withAppendedPath(base, "app_end_time");
        sessionIntervalTimeUri = Uri.withAppendedPath(base, "session_interval_time");
        firstProcessStartUri = Uri.withAppendedPath(base, "first_process_start");
    }

    /**
     * Stores one event row; returns the row's URI, or null when it was not stored.
     */
    public static Uri insertEvent(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("created_at", System.currentTimeMillis());
        try {
            Uri uri = contentResolver.insert(eventsUri, values);
            return uri == null || uri.equals(eventsUri) || ContentUris.parseId(uri) < 0 ? null : uri;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }

    public static int getActivityStartCount() {
        return (int) queryLong(activityStartCountUri, 0);
    }

    public static void commitActivityStartCount(int count) {
        ContentValues values = new ContentValues();
        values.put("activity_started_count", count);
        insert(activityStartCountUri, values);
    }

    public static long getAppStartTime() {
        return queryLong(appStartTimeUri, 0);
    }

    public static void commitAppStartTime(long time) {
        ContentValues values = new ContentValues();
        values.put("app_start_time", time);
        insert(appStartTimeUri, values);
    }

    public static String getAppEndData() {
        return queryString(appEndDataUri);
    }

    public static void commitAppEndData(String data) {
        ContentValues values = new ContentValues();
        values.put("app_end_data", data);
        insert(appEndDataUri, values);
    }

    public static long getAppPausedTime() {
        return queryLong(appPausedTimeUri, 0);
    }

    public static void commitAppPausedTime(long time) {
        ContentValues values = new ContentValues();
        values.put("app_end_time", time);
        insert(appPausedTimeUri, values);
    }

    /**
     * The gap in ms after which a return to the app counts as a new session; the default when
     * unset or not positive.
     */
    public static int getSessionIntervalTime(int defaultValue) {
        int interval = (int) queryLong(sessionIntervalTimeUri, 0);
        return interval > 0 ? interval : defaultValue;
    }

    public static boolean isFirstProcessStart() {
        return queryLong(firstProcessStartUri, 1) == 1;
    }

    public static void commitFirstProcessStart(boolean first) {
        ContentValues values = new ContentValues();
        values.put("first_process_start", first);
        insert(firstProcessStartUri, values);
    }

    private static void insert(Uri uri, ContentValues values) {
        try {
            contentResolver.insert(uri, values);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    private static long queryLong(Uri uri, long defaultValue) {
        try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return defaultValue;
    }

    private static String queryString(Uri uri) {
        try (Cursor cursor = contentResolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return "";
    }
}
