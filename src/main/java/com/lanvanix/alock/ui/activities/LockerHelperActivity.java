/*
 * Hosts a helper plugin chosen by an int intent extra and forwards the activity's create, resume,
 * back-press and destroy calls to it. If no plugin matches, the activity finishes at once. A
 * static reference to the latest created instance lets finishActivity close it from anywhere. show
 * starts it from the application context as a new task.
 */
package com.lanvanix.alock.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.ui.activities.plugin.AbstractLockerHelperPlugin;
import com.lanvanix.alock.ui.services.LockerServiceManager;

public class LockerHelperActivity extends AppCompatActivity {
    public static final String JUMP_PLUGIN_TYPE = "lockerhelperactivity_jump_plugin_type";

    /**
     * Set in every onCreate, so finishActivity acts on the most recently created instance.
     */
    private static LockerHelperActivity sInstance;
    /**
     * True from onSaveInstanceState until the next onResume, and back presses are dropped in that
     * window.
     */
    private boolean mSavedInstanceState;
    private AbstractLockerHelperPlugin mAbstractLockerPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int pluginType = getIntent().getIntExtra(JUMP_PLUGIN_TYPE, -1);

        // setTheme runs before super.onCreate so the theme is in place before views are built;
        // only THEME_ADS gets AppTheme.
        if (pluginType == AbstractLockerHelperPlugin.LockerHelperPlugin.THEME_ADS.getType()) {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        sInstance = this;
        // A missing extra reads as -1; when create returns null, no plugin method is ever called.
        mAbstractLockerPlugin = AbstractLockerHelperPlugin.LockerHelperPlugin.create(getIntent().getIntExtra(JUMP_PLUGIN_TYPE, -1)
                , this);
        if (null == mAbstractLockerPlugin) {
            finish();
        } else {
            mAbstractLockerPlugin.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume the locker service is told to dismiss for the package in the extra, which
        // is null when absent.
        LockerServiceManager.getInstance().dismissLocker(this, getIntent().getStringExtra(
                "data_back_pkgname_string"));
        if (null != mAbstractLockerPlugin) {
            mAbstractLockerPlugin.onResume();
        }
        mSavedInstanceState = false;
    }

    @Override
    public void onBackPressed() {
        if (!mSavedInstanceState) {
            if (null !=  mAbstractLockerPlugin) {
                // The plugin returns true to let default back handling run; false consumes the
                // press.
                if (mAbstractLockerPlugin.onBackPressed()) {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mAbstractLockerPlugin) {
            mAbstractLockerPlugin.onDestroy();
        }
    }

    public static void show(Intent intent) {
        // NEW_TASK is required because the start comes from the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LockerApp.getInstance().startActivity(intent);
    }

    public void onDrawerIndicatorClick(View v) {

    }

    public static void finishActivity() {
        if (null != sInstance)
            sInstance.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mSavedInstanceState = true;
        super.onSaveInstanceState(outState);
    }
}
