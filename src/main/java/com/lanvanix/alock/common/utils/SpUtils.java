/*
 * Opens a named preferences file through the LockerApp instance and offers typed save and get
 * calls on it. Each obtain() makes a new wrapper. Each save is its own edit, committed at once,
 * while getEditor lets a caller batch several changes and commit them together.
 */
package com.lanvanix.alock.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvanix.alock.LockerApp;

/**
 * SharedPreferences by file name. The files are opened multi-process, because the locker
 * process reads what the main process writes (themes, settings).
 */
public class SpUtils {

    private final SharedPreferences mSharedPreferences;

    private SpUtils(String name) {
        mSharedPreferences = getSharedPreferences(name);
    }

    public static SharedPreferences getSharedPreferences(String name) {
        // Requires LockerApp.getInstance() to be set, so this cannot be used before the
        // application object exists.
        return LockerApp.getInstance().getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public static SpUtils obtain(String name) {
        return new SpUtils(name);
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public SharedPreferences.Editor getEditor() {
        return mSharedPreferences.edit();
    }

    public void save(String key, String value) {
        // commit writes to disk on the calling thread and returns only when done, so every save
        // blocks its caller. The boolean result of commit is dropped.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public void save(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }

    public void save(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).commit();
    }

    public void save(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    /** "" when absent. */
    public String getString(String key) {
        return mSharedPreferences.getString(key, "");
    }

    /** -1 when absent. */
    public int getInt(String key) {
        // A stored -1 cannot be told apart from a missing key; the same holds for getLong.
        return mSharedPreferences.getInt(key, -1);
    }

    /** -1 when absent. */
    public long getLong(String key) {
        return mSharedPreferences.getLong(key, -1L);
    }

    /** false when absent. */
    public boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }
}
