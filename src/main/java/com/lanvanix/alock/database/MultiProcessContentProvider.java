/*
 * Serves the app's SQLite data to every process through a ContentProvider: MultiProcessDbProxy
 * maps each uri to a shared helper and, except for the two sql_query uris, to a table name. For
 * the sql_query uris, query runs the selection as raw SQL, and update and delete pass
 * selectionArgs to execSQL. Other uris use the ordinary table query, insert, update and delete.
 * After every write that does not throw, the uri is broadcast through notifyChange, and
 * locker-related writes to the DataHelper database also make the locker service reload. The static
 * helpers at the end are the client side of this contract.
 */
package com.lanvanix.alock.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.lanvanix.alock.database.table.LockerTable;
import com.lanvanix.alock.database.table.SceneItemTable;
import com.lanvanix.alock.database.table.SceneTable;
import com.lanvanix.alock.ui.services.LockerServiceManager;

/*
 * @ModuleName: 数据库读写封装
 * @Description: 数据库读写封装,采用ContentProvider的形式,支持多进程访问.
 *               sql_query类的uri直接执行sql语句,其余uri按表名操作.
 */
public class MultiProcessContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.lanvanix.alock.database.MultiProcessContentProvider";
    public static final Uri DEFAULT_DATABASE_CONTENT_URI_SQL_QUERY = Uri.parse("content://" + AUTHORITY + "/sql_query");
    public static final Uri BROKEN_IN_DATABASE_CONTENT_URI_SQL_QUERY = Uri.parse("content://" + AUTHORITY + "/broken_in_sql_query");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null when the uri is unknown (getDataBase gives null and the call on it throws) or
        // the query throws, so callers must check for null.
        Cursor cursor = null;
        try {
            BaseDatabaseHelper dataBase = MultiProcessDbProxy.getInstance().getDataBase(uri);
            // For the raw-SQL uris the selection is the whole statement, so projection and
            // sortOrder are ignored.
            if (DEFAULT_DATABASE_CONTENT_URI_SQL_QUERY.equals(uri)
                    || BROKEN_IN_DATABASE_CONTENT_URI_SQL_QUERY.equals(uri)) {
                cursor = dataBase.rawQuery(selection, selectionArgs);
            } else {
                SQLiteDatabase database = dataBase.getReadableDatabase();
                // getType yields the table name here, not a MIME type, so the uri alone picks the
                // table.
                cursor = database.query(getType(uri), projection, selection, selectionArgs,
                        null, null, sortOrder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the table name mapped to the uri, or null for the two sql_query uris and for
        // unknown uris; query, insert, update and delete use this as their table argument.
        return MultiProcessDbProxy.getInstance().getTableName(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean isChange = false;
        BaseDatabaseHelper dataBase = null;
        try {
            // Set before any work so that the finally block notifies; the catch resets it, so
            // listeners are told only after a write that did not throw.
            isChange = true;
            dataBase = MultiProcessDbProxy.getInstance().getDataBase(uri);
            dataBase.getWritableDatabase().insert(getType(uri), null, values);
            return uri;
        } catch (Exception e) {
            isChange = false;
            e.printStackTrace();
            return null;
        } finally {
            // 若insert失败则isChange = false,insert成功则isChange = true
            if (isChange) {
                // Passing "" gives a one-element array whose join is empty, so a table uri
                // refreshes the service by uri alone, while the sql_query uri never does.
                notifyLockerService(dataBase, uri,"");
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }


    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        boolean isChange = false;
        BaseDatabaseHelper dataBase = null;
        try {
            isChange = true;
            dataBase = MultiProcessDbProxy.getInstance().getDataBase(uri);
            if (DEFAULT_DATABASE_CONTENT_URI_SQL_QUERY.equals(uri)
                    || BROKEN_IN_DATABASE_CONTENT_URI_SQL_QUERY.equals(uri)) {
                // On the raw-SQL uris the statements travel in selectionArgs and no row count is
                // known, so 0 is returned; the return still runs the finally block, which
                // notifies.
                dataBase.execSQL(selectionArgs);
                return 0;
            } else {
                return dataBase.getWritableDatabase().delete(getType(uri), selection, selectionArgs);
            }
        } catch (Exception e) {
            isChange = false;
            e.printStackTrace();
        } finally {
            if (isChange) {
                // The statements themselves are joined and searched for "locker", so raw SQL that
                // touches locker data refreshes the service.
                notifyLockerService(dataBase, uri,selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
            }

        }
        // Reached only after the catch ran, so -1 marks a failed delete, distinct from 0 rows
        // deleted.
        return -1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        boolean isChange = false;
        BaseDatabaseHelper dataBase = null;
        try {
            isChange = true;
            dataBase = MultiProcessDbProxy.getInstance().getDataBase(uri);
            if (DEFAULT_DATABASE_CONTENT_URI_SQL_QUERY.equals(uri)
                    || BROKEN_IN_DATABASE_CONTENT_URI_SQL_QUERY.equals(uri)) {
                // values is not read on this path; the static update below passes an empty
                // ContentValues.
                dataBase.execSQL(selectionArgs);
                return 0;
            } else {
                return dataBase.getWritableDatabase().update(getType(uri), values, selection, selectionArgs);
            }
        } catch (Exception e) {
            isChange = false;
            e.printStackTrace();
        } finally {
            if (isChange) {
                notifyLockerService(dataBase, uri, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
            }

        }
        return -1;
    }

    private void notifyLockerService(BaseDatabaseHelper dataBase, Uri uri, String... value) {
        // Only helpers that are DataHelper instances can reach the locker service; writes through
        // any other helper notify content observers only.
        if (DataHelper.class.isInstance(dataBase)) {
            if ((value == null) || (value.length <= 0)) {
                notifyLockerService(uri, "");
                return;
            }
            // The varargs are concatenated with no separator, e.g. {"delete from locker", " where
            // id=1"} becomes one string that is then searched.
            StringBuffer buffer = new StringBuffer();
            for (String tmp : value) {
                buffer.append(tmp);
            }
            notifyLockerService(uri, buffer.toString());
        }
    }


    private void notifyLockerService(Uri uri, String value) {
        if (uri == null) {
            return;
        }
        boolean isNotifyService = false;
        // Only the default sql_query uri is inspected by content, as a plain substring test; the
        // broken-in sql_query uri never triggers a refresh.
        if (DEFAULT_DATABASE_CONTENT_URI_SQL_QUERY.equals(uri)) {
            if (!TextUtils.isEmpty(value) && (value.indexOf("locker") != -1)) {
                isNotifyService = true;
            }
        } else if (LockerTable.CONTENT_URI.equals(uri) ||
                SceneItemTable.CONTENT_URI.equals(uri) ||
                SceneTable.CONTENT_URI.equals(uri)) {
            isNotifyService = true;
        }
        if (isNotifyService) {
            LockerServiceManager.getInstance().refreshLockerData(getContext());
        }
    }

    /**
     * 使用ContentProvider查询
     * @param context 上下文
     * @param uri 数据库的uri
     * @param sql 查询的sql语句
     * @param sqlArgs 查询的sql语句参数
     * @return Cursor 查询的数据集
     */
    public static final Cursor query(Context context, Uri uri, String sql, String [] sqlArgs) {
        // sql becomes the selection: with a sql_query uri it runs as a raw statement with sqlArgs
        // bound, and with a table uri it is a WHERE clause.
        Cursor cursor = context.getContentResolver().query(uri, null, sql, sqlArgs, null);
        return cursor;
    }

    /**
     * 使用ContentProvider删除
     * @param context 上下文
     * @param uri 数据库的uri
     * @param sql 删除的sql语句
     */
    public static void delete(Context context, Uri uri, String... sql) {
        // The statements go in as selectionArgs with no selection, which the raw-SQL path hands to
        // execSQL; e.g. delete(ctx, DEFAULT_DATABASE_CONTENT_URI_SQL_QUERY, "delete from locker")
        // also refreshes the locker service.
        context.getContentResolver().delete(uri, null, sql);
    }

    /**
     * 使用ContentProvider更新
     * @param context 上下文
     * @param uri 数据库的uri
     * @param sql 更新的sql语句
     */
    public static void update(Context context, Uri uri, String... sql) {
        // Same route as delete, but through update; the empty ContentValues is never read on the
        // raw-SQL path.
        context.getContentResolver().update(uri, new ContentValues(), null, sql);
    }
}
