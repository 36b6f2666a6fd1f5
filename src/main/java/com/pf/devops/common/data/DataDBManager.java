/*
 * Opens the library's SQLite database once, through DataDBHelper and the application context, and
 * shares it as a lazily created singleton. If opening fails, the database stays null and
 * isDbWritable reports false, so callers check that flag before using getDatabase.
 */
package com.pf.devops.common.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pf.devops.common.utils.AppUtils;

public class DataDBManager {
    private static final String TAG = "DataDBManager";
    private SQLiteDatabase sqLiteDatabase;
    private boolean isDbWritable = true;

    /**
     * The holder class is loaded on the first getInstance call, which is when the single instance
     * gets created.
     */
    public static class Holder {
        public static DataDBManager dataDBManager = new DataDBManager();

        private Holder() {}
    }

    public DataDBManager() {
        SQLiteOpenHelper dataDBHelper = new DataDBHelper(AppUtils.getApp());
        try {
            sqLiteDatabase = dataDBHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            isDbWritable = false;
        }
    }


    public static DataDBManager getInstance() {
        return Holder.dataDBManager;
    }

    public SQLiteDatabase getDatabase() {
        return sqLiteDatabase;
    }

    /**
     * 是否能写入数据库
     */
    public boolean isDbWritable() {
        return isDbWritable;
    }

}
