/*
 * Opens the media database at schema version 1. The file is named and placed by
 * MediaDataProvider.getDatabaseName under the hidden media folder. On creation it builds the image
 * and video tables, which have identical columns.
 */
package com.lanvanix.alock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class MediaDataHelper extends BaseDatabaseHelper {

    public MediaDataHelper(Context context) {
        super(context, MediaDataProvider.getDatabaseName("media_store"), 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created in one transaction. If either statement throws, endTransaction
        // runs without setTransactionSuccessful, so both are rolled back, and the exception is
        // only printed.
        try {
            db.beginTransaction();
            db.execSQL(ImageTable.SQL);
            db.execSQL("create table video (album text, album_id LONG, from_path text, dest_path text, thumb_path text, file_name text, file_type text, timestamp LONG, rotation numeric DEFAULT 0 )");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The schema is still at version 1, so there is no migration to run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
