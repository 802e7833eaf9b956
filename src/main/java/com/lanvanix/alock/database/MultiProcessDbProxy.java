/*
 * Resolves a provider uri to its table name and to a database helper, creating each helper class
 * once by reflection and reusing it afterwards. DatabaseInfo is the fixed table of uri, table name
 * and helper class, and getDataBase and getTableName both scan it in declaration order for the
 * first equal uri. Because the cache is keyed by helper class, all uris mapped to DataHelper share
 * one instance, and both broken-in uris share another.
 */
package com.lanvanix.alock.database;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.database.table.BrokenInTable;
import com.lanvanix.alock.database.table.LockerSecureTable;
import com.lanvanix.alock.database.table.LockerTable;
import com.lanvanix.alock.database.table.SceneItemTable;
import com.lanvanix.alock.database.table.SceneTable;
import com.lanvanix.alock.database.table.SpTable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class MultiProcessDbProxy {
    /**
     * Keyed by helper class rather than by uri, so six DatabaseInfo entries share one DataHelper;
     * failed creations are never stored, so the next call tries again.
     */
    private HashMap<Class<?extends BaseDatabaseHelper>, BaseDatabaseHelper> mCache = new HashMap<>();
    private MultiProcessDbProxy(){}
    private static MultiProcessDbProxy sInstance;
    /**
     * Created lazily on first use and then kept for the life of the process.
     */
    public static MultiProcessDbProxy getInstance(){
        if(sInstance == null) {
            sInstance = new MultiProcessDbProxy();
        }
        return sInstance;
    }

    public enum DatabaseInfo{
        /**
         * A null table name marks the raw-SQL uris, for which getTableName returns null.
         */
        DEFAULT_DATABASE(MultiProcessContentProvider.DEFAULT_DATABASE_CONTENT_URI_SQL_QUERY,
                null, DataHelper.class),
        DEFAULT_LOCKER(LockerTable.CONTENT_URI,
                "locker", DataHelper.class),
        LOCKER_SECURE(LockerSecureTable.CONTENT_URI,
                "secure", DataHelper.class),
        LOCKER_SCENE(SceneTable.CONTENT_URI,
                "sense", DataHelper.class),
        LOCKER_SCENE_ITEM(SceneItemTable.CONTENT_URI,
                "sense_item", DataHelper.class),
        SP(SpTable.CONTENT_URI,
                "sp_mut", DataHelper.class),

        //不同数据库实例,用不同数据库管理类
        BROKEN_IN(BrokenInTable.CONTENT_URI,
                "broken_in", BrokenInDataHelper.class),
        BROKEN_IN_DATABASE(MultiProcessContentProvider.BROKEN_IN_DATABASE_CONTENT_URI_SQL_QUERY,
                null, BrokenInDataHelper.class),
        ;

        private Uri mUri;
        private String mTableName;
        private Class<?extends  BaseDatabaseHelper> mCls;

        DatabaseInfo(Uri uri, String tableName, Class<?extends BaseDatabaseHelper> cls){
            mUri = uri;
            mTableName = tableName;
            mCls = cls;
        }

        public BaseDatabaseHelper createDb(){
            try {
                // Every helper class must have a public constructor taking a Context; it receives
                // the LockerApp instance.
                Constructor<?extends BaseDatabaseHelper> constructor = mCls.getConstructor(Context.class);
                BaseDatabaseHelper  dbHelper = constructor.newInstance(LockerApp.getInstance());
                return dbHelper;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Any reflection failure is printed and yields null, which getDataBase returns without
            // caching it.
            return null;
        }
    }

    public BaseDatabaseHelper getDataBase(Uri uri) {
        DatabaseInfo tmp = null;
        for (DatabaseInfo databaseInfo : DatabaseInfo.values()) {
            if (databaseInfo.mUri.equals(uri)) {
                tmp = databaseInfo;
                break;
            }
        }
        // The first request for a helper class creates and caches it; e.g. the first LockerTable
        // uri creates the DataHelper, and a later SceneTable uri gets that same instance from the
        // cache.
        if (tmp != null && !mCache.containsKey(tmp.mCls)) {
            BaseDatabaseHelper singleTon = tmp.createDb();
            if(singleTon != null){
                mCache.put(tmp.mCls, singleTon);
            }
            return singleTon;
        } else if(tmp != null){
            BaseDatabaseHelper  singleTon = mCache.get(tmp.mCls);
            return singleTon;
        }else{
            // An unknown uri only logs and returns null; the provider then throws when it uses the
            // helper and catches the exception.
            Log.d(LogUtils.class.getSimpleName(), "找不到" + uri);
        }
        return null;
    }

    public String getTableName(Uri uri) {
        String tableName = null;
        for (DatabaseInfo databaseInfo : DatabaseInfo.values()) {
            if (databaseInfo.mUri.equals(uri)) {
                tableName = databaseInfo.mTableName;
                break;
            }
        }
        return tableName;
    }
}
