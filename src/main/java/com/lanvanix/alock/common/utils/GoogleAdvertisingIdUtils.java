/*
 * Hands out one device-local id from a lazily created singleton. The first getId call loads the id
 * from preferences, or makes a random UUID and saves it, then keeps it in memory for later calls.
 */
package com.lanvanix.alock.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The advertising id sent with statistics and feedback. No ad service is asked: the id is made
 * once on this device and kept in its preferences.
 */
public class GoogleAdvertisingIdUtils {

    private static final String SP_NAME = "sp_advertising_id";
    private static final String KEY_ID = "advertising_id";

    private static GoogleAdvertisingIdUtils sInstance;

    private final Context mContext;
    private String mId;

    private GoogleAdvertisingIdUtils(Context context) {
        // Holds the application context when there is one, so the singleton keeps no Activity
        // alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized GoogleAdvertisingIdUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAdvertisingIdUtils(context);
        }
        return sInstance;
    }

    /**
     * Synchronized so two threads cannot make and save two different ids.
     */
    public synchronized String getId() {
        if (mId == null) {
            SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
            mId = sp.getString(KEY_ID, null);
            if (mId == null) {
                mId = UUID.randomUUID().toString();
                // commit writes at once, so later launches read the same id; clearing app data
                // yields a new one.
                sp.edit().putString(KEY_ID, mId).commit();
            }
        }
        return mId;
    }
}
