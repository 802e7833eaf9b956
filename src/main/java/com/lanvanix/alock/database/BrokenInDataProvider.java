/*
 * Reads and writes rows of the broken_in table. Reads, deletes and updates pass raw SQL to the
 * MultiProcessContentProvider helpers on the broken-in SQL URI. Inserts go through the
 * ContentResolver on BrokenInTable.CONTENT_URI, with columns filled by BrokenIn.writeObject. One
 * shared instance, bound to the application object, is created lazily by getsInstance.
 */
package com.lanvanix.alock.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.ConvertUtils;
import com.lanvanix.alock.common.utils.FileUtil;
import com.lanvanix.alock.database.table.BrokenInTable;
import com.lanvanix.alock.model.bean.BrokenIn;

import java.util.ArrayList;
import java.util.List;

public class BrokenInDataProvider {

    private static BrokenInDataProvider sInstance;
    private Context mContext;

    public BrokenInDataProvider(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Creates the instance on first call, using LockerApp.getInstance() as the context. Later
     * calls return that same object.
     */
    public static BrokenInDataProvider getsInstance() {
        if (sInstance == null) {
            sInstance = new BrokenInDataProvider(LockerApp.getInstance());
        }
        return sInstance;
    }

    public Cursor query(String sql, String[] selectionArgs) {
        return MultiProcessContentProvider.query(mContext, MultiProcessContentProvider.BROKEN_IN_DATABASE_CONTENT_URI_SQL_QUERY, sql, selectionArgs);
    }

    public void delete(String... sql) {
        MultiProcessContentProvider.delete(mContext, MultiProcessContentProvider.BROKEN_IN_DATABASE_CONTENT_URI_SQL_QUERY, sql);
    }

    public void insert(Uri uri, ContentValues contentValues) {
        mContext.getContentResolver().insert(uri, contentValues);
    }

    public void update(String sql) {
        MultiProcessContentProvider.update(mContext, MultiProcessContentProvider.BROKEN_IN_DATABASE_CONTENT_URI_SQL_QUERY, sql);
    }

    /**
     * Counts the rows whose un_read equals boolean2int(true). Any exception, including a null
     * cursor, is printed and 0 is returned.
     */
    public int queryUnReadCount() {
        Cursor cursor = null;
        int size = 0;
        try {
            cursor = query("select * from broken_in where un_read=" + ConvertUtils.boolean2int(true), null);
            size = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return size;
    }

    /**
     * Returns rows newest first, ordered by create_timer DESC. A row is kept only when FileUtil
     * reports that its resource path still exists, so records whose image is gone are skipped but
     * not deleted. On any error the method returns null rather than a partial list.
     */
    public List<BrokenIn> queryBrokenIn() {
        List<BrokenIn> brokenIns = null;
        Cursor cursor = null;
        try {
            brokenIns = new ArrayList<>();
            cursor = query("select * from broken_in order by create_timer DESC", null);
            while (cursor.moveToNext()) {
                BrokenIn brokenIn = new BrokenIn();
                brokenIn.readObject(cursor, "broken_in");
                if (FileUtil.isFileExist(brokenIn.getResourcePath())) {
                    brokenIns.add(brokenIn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            brokenIns = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return brokenIns;
    }

    public boolean deleteBrokenIn(BrokenIn brokenIn) {
        // sqlEscapeString quotes the path and doubles embedded quotes. A null path becomes the
        // text 'null' through String.valueOf.
        delete("delete from broken_in where image_path= "
                + DatabaseUtils.sqlEscapeString(String.valueOf(brokenIn.getResourcePath())));
        // Always returns true, whether or not any row matched.
        return true;
    }

    public boolean insertBrokenIn(BrokenIn brokenIn) {
        ContentValues values = new ContentValues();
        brokenIn.writeObject(values, "broken_in");
        insert(BrokenInTable.CONTENT_URI, values);
        return true;
    }

    /**
     * Flips every unread row to read in one statement. Rows already read are untouched.
     */
    public void updateRead() {
        update("update broken_in set un_read=" + ConvertUtils.boolean2int(false) + " where un_read=" + ConvertUtils.boolean2int(true));
    }
}
