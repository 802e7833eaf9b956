/*
 * Runs a mixed batch of writes atomically. Callers build an array of raw SQL strings, InsertParams
 * and UpdateParams. execSQL walks it in order inside one transaction and commits only if every
 * item ran without throwing.
 */
package com.lanvanix.alock.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Batch execution for the project's databases: plain SQL strings, inserts and updates run in one
 * transaction.
 */
public class DatabaseUtils {

    /**
     * One insert of values into table.
     */
    public static class InsertParams {
        public final ContentValues values;
        public final String table;

        public InsertParams(ContentValues values, String table) {
            this.values = values;
            this.table = table;
        }
    }

    /**
     * One update of table with values on the rows matching whereClause.
     */
    public static class UpdateParams {
        public final ContentValues values;
        public final String whereClause;
        public final String table;

        public UpdateParams(ContentValues values, String whereClause, String table) {
            this.values = values;
            this.whereClause = whereClause;
            this.table = table;
        }
    }

    /**
     * Runs the items in order in one transaction: a String with execSQL, InsertParams with insert,
     * UpdateParams with update. Any failure rolls everything back and returns false.
     */
    public static boolean execSQL(SQLiteDatabase db, Object[] items) {
        if (db == null || items == null) {
            return false;
        }
        boolean result = false;
        db.beginTransaction();
        try {
            for (Object item : items) {
                // Items of any other type, null included, are skipped without error.
                if (item instanceof String) {
                    db.execSQL((String) item);
                } else if (item instanceof InsertParams) {
                    InsertParams params = (InsertParams) item;
                    // insertOrThrow throws on failure, which aborts the batch, where insert would
                    // return -1 and carry on.
                    db.insertOrThrow(params.table, null, params.values);
                } else if (item instanceof UpdateParams) {
                    UpdateParams params = (UpdateParams) item;
                    // No where arguments are bound, so whereClause must hold its values itself. An
                    // update that matches no rows still counts as success.
                    db.update(params.table, params.values, params.whereClause, null);
                }
            }
            // This line is reached only if no item threw. endTransaction in the finally block then
            // commits; without this mark it rolls back.
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }
}
