/*
 * Shows a one-time badge until it is clicked, but only once more than 96 hours have passed since
 * the app's first run. Any setFeature or updateFeature call records the click in the shared
 * feature prefs and notifies observers, who then receive false.
 */
package com.lanvanix.alock.newfeature;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvanix.alock.common.userstart.UserStartManagerCompat;

public class NewFaceBookFeature extends BaseNewFeature<String> {

    private static final String IS_CLICK_FACE_BOOK = "is_click_face_book";


    @Override
    public void updateFeature(Context context, String data) {
    }

    @Override
    public void setFeature(Context context, boolean isShown) {
        updateFeature(context);
    }

    @Override
    public boolean hasFeature(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(NEW_FEATURE_SP, Context.MODE_PRIVATE);
        boolean isClick = mPrefs.getBoolean(IS_CLICK_FACE_BOOK, false);
        long installTime = UserStartManagerCompat.getFirstRunTime(context);
        // 96 * 60 * 60 * 1000 is 345,600,000 ms, within int range, so the product does not
        // overflow before the long comparison.
        boolean isTimeReady = (System.currentTimeMillis() - installTime) > 96 * 60 * 60 * 1000;
        return !isClick &&isTimeReady;
    }

    @Override
    public void updateFeature(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(NEW_FEATURE_SP, Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean(IS_CLICK_FACE_BOOK, true)
                .commit();
        boolean hasFeature = hasFeature(context);
        notifyObserver(hasFeature);
    }
}
