/*
 * Gives one shared access point to the queued statistics rows. Beans are inserted in one
 * transaction, read back by protocol id for upload, and deleted by row id once sent. A single
 * lazily built instance owns the open helper, which every call uses. The expected cycle is:
 * insert, then queryItemsForUpload to get beans with their row ids set, then deleteItems with
 * those same beans.
 */
package com.lanvanix.alock.firebase.viistep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvanix.alock.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库的原子操作
 */
public class StatisticsDatabaseManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static StatisticsDatabaseManager sInstance;

    private static Object sLock = new Object();

    private SQLiteOpenHelper mHelper;

    private static final String TAG = "StatisticsDatabaseManager";

    private StatisticsDatabaseManager(Context context) {
        // The application context is stored so the helper does not hold on to the caller's
        // activity.
        mHelper = new StatisticsDatabaseHelper(context.getApplicationContext());
    }

    /**
     * Double-checked creation: the lock is taken only while no instance exists, and the null test
     * is repeated inside it so two racing callers still build one manager.
     */
    public static StatisticsDatabaseManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new StatisticsDatabaseManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 插入数据
     */
    public long insert(List<StatisticsDatabaseBean> lists) throws Exception {
        // Holds the id of the last row inserted. It stays 0 when the list is null or empty, or
        // when every bean already has an id. SQLiteDatabase.insert gives -1 for a failed row.
        long rowID = 0;

        if (lists == null) {
            return rowID;
        }

        SQLiteDatabase database = null;

        try {
            database = mHelper.getWritableDatabase();
            // One transaction for the batch, so either every qualifying bean is stored or, if
            // anything throws, none is.
            database.beginTransaction();

            for (int i = 0; i < lists.size(); i++) {
                StatisticsDatabaseBean item = lists.get(i);
                // Beans that came from queryItemsForUpload carry their row id and are skipped, so
                // re-inserting a fetched list adds no duplicates.
                if (item.mId < 0) {
                    rowID = database.insert(StatisticsTable.TABLE_NAME, null, getContentValues(item));
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // The cause is wrapped and rethrown. Because setTransactionSuccessful was not reached,
            // the finally block's endTransaction rolls back the whole batch.
            throw new Exception(e);
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return rowID;
    }

    /**
     * 根据协议ID查询待上传的数据
     */
    public List<StatisticsDatabaseBean> queryItemsForUpload(int protocolId) {
        List<StatisticsDatabaseBean> data = null;
        Cursor cursor = null;
        try {
            // protocolId is an int, so concatenating it cannot change the statement. For example,
            // id 5 gives "select * from vs_statistics_table where protocol_id = 5".
            String sql = "select * from " + StatisticsTable.TABLE_NAME + " where " + StatisticsTable.COLUMN_PROTOCOL_ID + " = " + protocolId;
            LogUtils.d(TAG, "queryItemsForUpload  sql =" + sql);
            SQLiteDatabase db = mHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);

            // No matching rows returns null, not an empty list, so callers must check for null.
            if (cursor == null || !cursor.moveToFirst()) {
                return data;
            }

            data = new ArrayList<>();
            do {
                // Columns are looked up by name, so the read does not depend on column order in
                // the table.
                int id = cursor.getInt(cursor.getColumnIndex(StatisticsTable.COLUMN_UNIT_ID));
                int proId = cursor.getInt(cursor.getColumnIndex(StatisticsTable.COLUMN_PROTOCOL_ID));
                String dataInfo = cursor.getString(cursor.getColumnIndex(StatisticsTable.COLUMN_DATA_INFO));
                String time = cursor.getString(cursor.getColumnIndex(StatisticsTable.COLUMN_DATE_TIME));
                StatisticsDatabaseBean item = new StatisticsDatabaseBean(proId, dataInfo, time);
                // The row id is set after construction so deleteItems can later target exactly
                // this row.
                item.mId = id;
                data.add(item);
            } while (cursor.moveToNext());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return for an empty result.
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 删除已上传的数据
     * @param lists
     * @throws Exception
     */
    public void deleteItems(List<StatisticsDatabaseBean> lists) throws Exception {
        // A null list is ignored. Beans with a negative id were never stored and are skipped in
        // the loop.
        if (lists == null) {
            return;
        }

        SQLiteDatabase database = null;

        try {
            database = mHelper.getWritableDatabase();
            // All deletes run in one transaction, so a failure partway leaves every row in place.
            database.beginTransaction();

            for (int i = 0; i < lists.size(); i++) {
                StatisticsDatabaseBean item = lists.get(i);
                if (item.mId >= 0) {
                    // The id is an int, so for id 12 the statement is "delete from
                    // vs_statistics_table where _id = 12".
                    String sql = "delete from " + StatisticsTable.TABLE_NAME + " where " + StatisticsTable.COLUMN_UNIT_ID + " = " + lists.get(i).mId;
                    LogUtils.d(TAG, "deleteItems sql =" + sql);
                    database.execSQL(sql);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            throw new Exception(e);
        } finally {
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * _id is left out, so SQLite assigns the next INTEGER PRIMARY KEY value on insert.
     */
    public ContentValues getContentValues(StatisticsDatabaseBean item) {
        ContentValues values = new ContentValues();
        values.put(StatisticsTable.COLUMN_PROTOCOL_ID, item.mProtocolId);
        values.put(StatisticsTable.COLUMN_DATA_INFO, item.mData);
        values.put(StatisticsTable.COLUMN_DATE_TIME, item.mTime);
        return values;
    }
}
