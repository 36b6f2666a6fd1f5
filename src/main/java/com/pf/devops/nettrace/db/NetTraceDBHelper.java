package com.pf.devops.nettrace.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The NetTrace table: one row per finished HTTP call, the phase times in ms, until it is uploaded.
 */
class NetTraceDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "devops_net_trace.db";
    private static final int DATABASE_VERSION = 1;

    NetTraceDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE NetTrace ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, uploaded INTEGER DEFAULT 0, "
                + "url TEXT, scheme TEXT, host TEXT, port TEXT, path TEXT, method TEXT, contentType TEXT, "
                + "statusCode INTEGER, errorMsg TEXT, requestBodySize INTEGER, responseBodySize INTEGER, "
                + "networkType TEXT, operator TEXT, appVersion TEXT, deviceId TEXT, "
                + "totalTime INTEGER, dns INTEGER, connect INTEGER, secureConnect INTEGER, requestHeaders INTEGER, "
                + "requestBody INTEGER, responseHeaders INTEGER, responseBody INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
