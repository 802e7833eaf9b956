/*
 * A shared base for SQLite helpers that adds a read query and a batch write on top of the database
 * the helper opens on demand. execSQL passes its items to DatabaseUtils.execSQL, which runs them
 * in one transaction, and turns any exception, including one from opening the database, into
 * false. The nested upgrade class gives each version step a table check, a column check and a
 * column add. All three work on the database passed in rather than opening another.
 */
package com.lanvanix.alock.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the project's SQLite helpers. The name may be a plain database name (stored in the
 * app's database folder) or an absolute file path.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, int version) {
        // The null factory means cursors are the standard SQLite kind.
        super(context, name, null, version);
    }

    /**
     * Runs a query on the readable database. The caller closes the cursor.
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        // The first call opens the database, which may run onCreate or onUpgrade before the query.
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * Runs every item in one transaction (see DatabaseUtils.execSQL). True when all succeeded.
     */
    public boolean execSQL(Object... sqls) {
        // A null array gives false without opening the database.
        if (sqls == null) {
            return false;
        }
        try {
            return DatabaseUtils.execSQL(getWritableDatabase(), sqls);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Upgrade steps of a helper. The helpers below are shared by every step.
     */
    public static abstract class AbstractDatabaseUpgrade {

        public abstract boolean upgradeDb(SQLiteDatabase db, int oldVersion, int newVersion);

        public boolean isExistTable(SQLiteDatabase db, String tableName) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select count(*) from sqlite_master where type = ? and name = ?",
                        new String[]{"table", tableName});
                // count(*) always returns one row, so the test rests on the count: above 0 means a
                // table of that name exists. Any error is reported as false.
                return cursor.moveToFirst() && cursor.getInt(0) > 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        public boolean isExistColumnInTable(SQLiteDatabase db, String tableName, String columnName) {
            Cursor cursor = null;
            try {
                // Identifiers cannot be bound as parameters; only the table's column names are read.
                cursor = db.rawQuery("select * from " + tableName + " limit 0", null);
                // getColumnIndex gives -1 for an unknown name. A missing table instead makes the
                // query throw, which also ends in false.
                return cursor.getColumnIndex(columnName) != -1;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        /**
         * Adds a column; defaultValue (quoted as a literal) becomes its DEFAULT when not null.
         */
        public void addColumnToTable(SQLiteDatabase db, String tableName, String columnName,
                                     String columnType, String defaultValue) {
            String sql = "alter table " + tableName + " add column " + columnName + " " + columnType;
            if (defaultValue != null) {
                // sqlEscapeString wraps the value in single quotes and doubles any quote inside
                // it, so it's becomes 'it''s'.
                sql += " default " + android.database.DatabaseUtils.sqlEscapeString(defaultValue);
            }
            // Unlike the checks above, this does not catch errors, so a failed alter reaches the
            // caller.
            db.execSQL(sql);
        }
    }
}
