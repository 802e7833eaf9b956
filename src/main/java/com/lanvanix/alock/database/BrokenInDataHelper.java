/*
 * Creates the SQLite schema for the broken_in table, which holds package_name, create_timer,
 * un_read and image_path, at schema version 1. The file name comes from
 * MediaDataProvider.getDatabaseName. onUpgrade does nothing.
 */
package com.lanvanix.alock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BrokenInDataHelper extends BaseDatabaseHelper {

    public BrokenInDataHelper(Context context) {
        super(context, MediaDataProvider.getDatabaseName("broken_in_db"), 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("create table broken_in (package_name text, create_timer LONG, un_read numeric, image_path text )");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction rolls back unless setTransactionSuccessful ran first. If the CREATE
            // fails, no table is left behind and the error is only printed.
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
