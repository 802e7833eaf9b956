/*
 * Stores a theme store badge flag under theme_store2 and caches it in mHasFeature; hasFeature
 * re-reads it on each call, and setFeature writes it and notifies observers.
 */
package com.lanvanix.alock.newfeature;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * new theme show in theme store point.
 */
public class ThemeStoreFeature extends BaseNewFeature<Object> {

    public static final String THEME_STORE = "theme_store2";

    private static final String THEME_STORE_OLD = "theme_store";

    private SharedPreferences mPrefs;

    private boolean mHasFeature;

    @Override
    public void updateFeature(Context context, Object data) {
    }

    @Override
    public void setFeature(Context context, boolean isShown) {
        initSp(context);
        mPrefs.edit().putBoolean(THEME_STORE, isShown)
                .apply();
        mHasFeature = isShown;
        notifyObserver(isShown);
    }

    @Override
    public boolean hasFeature(Context context) {
        initSp(context);
        initFeature(context);

        return mHasFeature;
    }

    @Override
    public void updateFeature(Context context) {
        boolean hasFeature = hasFeature(context);
        notifyObserver(hasFeature);
    }

    private void initFeature(Context context) {
        // When theme_store2 is absent, the value is migrated as the inverse of the older
        // theme_store key and saved: an old false, or no old key, gives true, so the badge shows;
        // an old true gives false.
        if (!mPrefs.contains(THEME_STORE)) {
            boolean oldValue = mPrefs.getBoolean(THEME_STORE_OLD, false);
            boolean newValue = !oldValue;

            mPrefs.edit().putBoolean(THEME_STORE, newValue)
                    .apply();

            mHasFeature = newValue;
        } else {
            mHasFeature = mPrefs.getBoolean(THEME_STORE, false);
        }
    }

    /**
     * Opens the shared feature prefs once; this must run before initFeature, which reads mPrefs.
     */
    private void initSp(Context context) {
        if (mPrefs == null) {
            mPrefs = context.getSharedPreferences(NEW_FEATURE_SP, Context.MODE_PRIVATE);
        }
    }
}
