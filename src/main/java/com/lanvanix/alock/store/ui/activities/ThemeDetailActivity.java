/*
 * Runs the theme detail screen by handing all of its work to a helper plugin built for the
 * THEME_DETAIL type. onCreate creates the plugin and forwards the saved state to it. A back press
 * closes the activity only when the plugin's onBackPressed returns true.
 */
package com.lanvanix.alock.store.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanvanix.alock.ui.activities.plugin.AbstractLockerHelperPlugin;

public class ThemeDetailActivity extends AppCompatActivity {

    private AbstractLockerHelperPlugin mThemeDetailLockerHelperPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThemeDetailLockerHelperPlugin = AbstractLockerHelperPlugin.LockerHelperPlugin.create(
                AbstractLockerHelperPlugin.LockerHelperPlugin.THEME_DETAIL.getType(), this);
        mThemeDetailLockerHelperPlugin.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        if(mThemeDetailLockerHelperPlugin.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
