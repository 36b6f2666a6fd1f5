package com.pf.devops.common.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The events database behind DataContentProvider: one row per tracked event, its JSON in "data"
 * and the time it was stored in "created_at".
 */
class DataDBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "devops_data.db";
    private static final int DATABASE_VERSION = 1;

    DataDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL, created_at INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX time_idx ON events (created_at)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
