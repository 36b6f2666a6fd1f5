package com.ctrip.ubt.mobilev2.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tables of UBTMSG.db: ubt_msg (priority other than 99), ubt_msg_rt (priority 99, the
 * default of its priority column, since inserts there leave it out) and ubt_config. Ids use
 * AUTOINCREMENT, whose counters live in sqlite_sequence.
 */
public class SqliteDBHelper extends SQLiteOpenHelper {

    private static final String MSG_COLUMNS = "(id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, priority INTEGER%s,"
            + " ts INTEGER, msg_data BLOB, retry INTEGER DEFAULT 0, compress INTEGER DEFAULT 0,"
            + " ext INTEGER DEFAULT 0, remark TEXT)";

    public SqliteDBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ubt_msg " + String.format(MSG_COLUMNS, ""));
        db.execSQL("CREATE TABLE IF NOT EXISTS ubt_msg_rt " + String.format(MSG_COLUMNS, " DEFAULT 99"));
        db.execSQL("CREATE TABLE IF NOT EXISTS ubt_config (configkey TEXT PRIMARY KEY, configvalue TEXT)");
    }

    /**
     * Queued records of an older layout are dropped with their tables; config is kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS ubt_msg");
        db.execSQL("DROP TABLE IF EXISTS ubt_msg_rt");
        onCreate(db);
    }
}
