/*
 * Creates the main database: locker, sense, sense_item, secure and sp_mut, all inside one
 * transaction. If any CREATE throws, the transaction is not marked successful and none of the
 * tables are kept. Upgrades are handed to DatabaseUpgrade only inside the checked version range.
 */
package com.lanvanix.alock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataHelper extends BaseDatabaseHelper {

    private static final String DATABASE_NAME = "alocker";
    private static final int DATABASE_VERSION = 1;

    public DataHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            //创建locker表结构
            db.execSQL("create table locker (componentname text)");

            //创建sense表结构
            db.execSQL("create table sense (id numeric, "
                    + "title text, "
                    + "has_delete numeric, "
                    + "has_editer numeric, "
                    + "isAllLocked numeric, "
                    + "isAllUnlocked numeric, "
                    + "current numeric, "
                    + "action text, "
                    + "position numeric, "
                    + "small_icon_id numeric)");

            //创建sense_item表结构
            db.execSQL("create table sense_item (scene_id numeric,componentname text)");

            //创建隐私表结构
            db.execSQL("create table secure (key text, "
                    + "value text)");

            //创建系统配置的表
            db.execSQL("create table sp_mut (key text, "
                    + "value text)");


            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Without setTransactionSuccessful, ending the transaction rolls back every table
            // created above, and the exception is only printed.
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades run only when 1 <= oldVersion <= newVersion <= DATABASE_VERSION. Any other
        // combination leaves the schema unchanged.
        if ((oldVersion >= 1) && (oldVersion <= newVersion) && (newVersion <= DATABASE_VERSION))
            new DatabaseUpgrade().upgradeDb(db, oldVersion, newVersion);
    }
}
