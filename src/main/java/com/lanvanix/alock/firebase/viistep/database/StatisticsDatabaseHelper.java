/*
 * Opens the statistics database file at version 1. When the file is first created, it builds the
 * single statistics table inside a transaction.
 */
package com.lanvanix.alock.firebase.viistep.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.database.BaseDatabaseHelper;

/**
 * Helper
 */
public class StatisticsDatabaseHelper extends BaseDatabaseHelper {

    private static final int DB_VERSION = 1;

    private static final String DATABASE_NAME = "vs_statistics.db";

    private Context mContext;

    public StatisticsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.d("StatisticsDatabaseHelper", "onCreate()");
        // If the CREATE statement throws, the exception is printed and not rethrown.
        // setTransactionSuccessful is then skipped, so endTransaction rolls the work back.
        db.beginTransaction();
        try {
            db.execSQL(StatisticsTable.CREATE_TABLE_SQL);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The body is empty, so raising DB_VERSION alone runs no schema change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
