/*
 * Common activity base: it drops the window title before the content is set up, routes back
 * presses through the visible BaseFragments, and lets the action bar indicator reuse that back
 * handling unless a subclass overrides it.
 */
package com.lanvanix.alock.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.lanvanix.alock.ui.fragments.BaseFragment;

import java.util.List;

/**
 * Base of the app's own screens. Each screen lays out its own action bar (the shared
 * action_bar include), so the window has no title bar of its own.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Marks the app's main screen; MainActivity sets it in onCreate.
     */
    protected boolean mIsMainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because window features have to be requested before the
        // content and decor are created.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    public void setMainActivity(boolean isMainActivity) {
        mIsMainActivity = isMainActivity;
    }

    /**
     * Back goes first to the visible BaseFragments, the most recently added first. The first one
     * that returns true from onHandleBackPressed consumes it; otherwise the activity handles it.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Walking from the end offers the press to later-added fragments first; entries that are
        // not visible BaseFragments, null included, fail the check and are skipped.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof BaseFragment && fragment.isVisible()
                    && ((BaseFragment) fragment).onHandleBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * XML onClick of the action bar indicator (actionbar_indicator). By default it acts as back;
     * MainActivity overrides it to open the drawer.
     */
    public void onDrawerIndicatorClick(View v) {
        onBackPressed();
    }
}
