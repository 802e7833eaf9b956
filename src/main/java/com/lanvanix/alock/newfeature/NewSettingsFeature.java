/*
 * Shows a badge for new settings until setFeature stores false under new_settings; an absent key
 * reads as true, so the badge shows on first install. Writes use commit, so updateFeature re-reads
 * the stored value and notifies observers with it. The data variant of updateFeature does nothing.
 */
package com.lanvanix.alock.newfeature;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * new settings on drawer point.
 */

public class NewSettingsFeature extends BaseNewFeature<String> {

    private static final String NEW_SETTINGS = "new_settings";

    public NewSettingsFeature() {
    }

    @Override
    public void updateFeature(Context context, String data) {
    }

    @Override
    public void setFeature(Context context, boolean isShown) {
        SharedPreferences mPrefs = context.getSharedPreferences(NEW_FEATURE_SP, Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean(NEW_SETTINGS, isShown)
                .commit();
        updateFeature(context);
    }

    @Override
    public boolean hasFeature(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(NEW_FEATURE_SP, Context.MODE_PRIVATE);
        boolean hasFeature = mPrefs.getBoolean(NEW_SETTINGS, true);
        return hasFeature;
    }

    @Override
    public void updateFeature(Context context) {
        boolean hasFeature = hasFeature(context);
        notifyObserver(hasFeature);
    }
}
