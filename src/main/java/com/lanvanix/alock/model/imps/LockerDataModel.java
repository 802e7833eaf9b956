/*
 * Loads the locked-app list from the database on the calling thread and sorts each entry through
 * DefaultLockerFilter into package names and special component names. It then swaps both lists in
 * under a lock, so lookups from other threads see either the old or the new complete lists.
 * Afterwards it loads the current theme and tells the listener whether the database returned
 * nothing and whether the package list is empty.
 */
package com.lanvanix.alock.model.imps;

import android.content.ComponentName;

import com.lanvanix.alock.database.DataProvider;
import com.lanvanix.alock.locker.model.DefaultLockerFilter;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 *  在子线程中加载加锁数据
 */
public class LockerDataModel extends BaseModel {

    private OnLockerDataListener mOnLockerDataListener;
    private List<String> mAppLockerData;
    private List<ComponentName> mSpecialData;
    /**
     * Guards both list fields: run() replaces or clears them under it, and every lookup iterates
     * under it.
     */
    private Object mLock = new Object();

    public LockerDataModel(OnLockerDataListener listener) {

        mAppLockerData = new ArrayList<String>();
        mSpecialData = new ArrayList<>();
        mOnLockerDataListener = listener;
    }

    @Override
    public void run() {
        // New lists are filled outside the lock, so readers wait only for the two reference swaps.
        List<String> appLockerData = new ArrayList<String>();
        List<ComponentName> specialData = new ArrayList<>();
        DefaultLockerFilter lockerFilter = new DefaultLockerFilter();

        // True only when the query returns null; an empty non-null list leaves it false while
        // isAppDataEmpty() reports true.
        boolean isEmpty = false;
        List<ComponentName> dataList = DataProvider.getInstance().queryLockerInfo();
        if ( dataList != null ) {
            for ( ComponentName componentName : dataList ) {
                lockerFilter.doFilter(appLockerData, specialData, componentName);
            }

            synchronized(mLock){
                mAppLockerData = appLockerData;
                mSpecialData = specialData;
            }
        } else {

            isEmpty = true;
            synchronized (mLock) {
                // On a null query result the existing lists are emptied in place, so later lookups
                // return false.
                mAppLockerData.clear();
                mSpecialData.clear();
            }
        }

        // The theme is loaded before the listener is told, so the callback runs only after this
        // call returns.
        ThemeManager.getInstance().loadCurrentTheme();

        // The listener is called on the thread running run(), not posted to the UI thread.
        if ( mOnLockerDataListener != null ) {
            mOnLockerDataListener.loadDataFinish(isEmpty, isAppDataEmpty());
        }
    }

    /**
     * 是否存在应用加密
     * @param string 包名
     */
    public boolean findAppByAppLockerData(String string) {
        if ( mAppLockerData != null ) {
            synchronized(mLock){
                for ( String appPackageName : mAppLockerData ) {
                    if ( string.equals(appPackageName) ) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * Fake entries are special components under the fixed package string shown here, matched by
     * class name.
     */
    public boolean findFakeAppByAppLockerData(String className) {
        return findSpecialByAppLockerData("fake.item.paakage", className);
    }

    /**
     * Both the package and the class name must match one entry in the special list, found by a
     * linear scan.
     */
    public boolean findSpecialByAppLockerData(String packageName, String className) {
        if ( mAppLockerData != null ) {
            synchronized(mLock){
                for ( ComponentName name : mSpecialData ) {
                    if(packageName.equals(name.getPackageName()) && className.equals(name.getClassName())){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean isAppDataEmpty() {
        synchronized(mLock){
            return mAppLockerData == null || mAppLockerData.isEmpty();
        }
    }

    public interface OnLockerDataListener {

        void loadDataFinish(boolean isDbEmpty, boolean isAppDataEmpty);
    }
}
