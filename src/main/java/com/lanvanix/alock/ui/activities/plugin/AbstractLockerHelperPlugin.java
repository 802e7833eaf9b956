/*
 * Base for screens that run inside a shared host activity. LockerHelperPlugin.create maps an
 * integer type to a subclass, instantiates it reflectively and binds the activity to it; from then
 * on the lifecycle hooks and delegating helpers all act on that activity. getJumpIntent builds the
 * launching intent, picks one of two host activities and stores the type in an extra. Every
 * delegating method dereferences mActivity, so a plugin has to come from create rather than a bare
 * constructor.
 */
package com.lanvanix.alock.ui.activities.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.ui.activities.LockerHelperActivity;
import com.lanvanix.alock.ui.activities.LockerMainHelperActivity;

public abstract class AbstractLockerHelperPlugin {
	public static final String DATA_BACK_PKG_NAME_STRING = "data_back_pkgname_string";

	protected AppCompatActivity mActivity;

	private void setActivity(AppCompatActivity activity) {
		mActivity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	/**
	 * The default returns true; the web view and theme detail subclasses return false when they
	 * have handled the press themselves.
	 */
	public boolean onBackPressed() {
		return true;
	}

	public void onDestroy() {
	}

	public Activity getActivity() {
		return mActivity;
	}

	public void setContentView(int layoutResID) {
		mActivity.setContentView(layoutResID);
	}

	public void setContentView(View view) {
		mActivity.setContentView(view);
	}

	public View findViewById(int id) {
		return mActivity.findViewById(id);
	}

	public Resources getResources() {
		return mActivity.getResources();
	}

	public FragmentManager getSupportFragmentManager() {
		return mActivity.getSupportFragmentManager();
	}

	public Intent getIntent() {
		return mActivity.getIntent();
	}

	public void finish() {
		mActivity.finish();
	}

	/**
	 * isMainProcess true selects LockerMainHelperActivity and false selects LockerHelperActivity;
	 * the extra carries the plugin's numeric type, not its enum name.
	 */
	public static Intent getJumpIntent(boolean isMainProcess, LockerHelperPlugin plugin) {
		final Intent intent;
		if (isMainProcess) {
			intent = new Intent(LockerApp.getInstance(), LockerMainHelperActivity.class);
		} else {
			intent = new Intent(LockerApp.getInstance(), LockerHelperActivity.class);
		}
		intent.putExtra("lockerhelperactivity_jump_plugin_type", plugin.mType);
		return intent;
	}

	/**
	 * The types are 1, 2, 3 and 5; no entry uses 4.
	 */
	public enum LockerHelperPlugin {
		WEBVIEW(1, WebViewLockerHelperPlugin.class),

		INTERSTITAL_ADS(2, InterstitialAdHelperPlugin.class),

		THEME_ADS(3, ThemeLockerHelperPlugin.class),

		THEME_DETAIL(5, ThemeDetailLockerHelperPlugin.class);

		private int mType;
		private Class<? extends AbstractLockerHelperPlugin> mCls;

		private LockerHelperPlugin(int type, Class<? extends AbstractLockerHelperPlugin> cls) {
			mType = type;
			mCls = cls;
		}

		public int getType() {
			return mType;
		}

		/**
		 * Scans entries in declaration order and uses the first one whose type matches, creating
		 * it through the class's no-argument constructor. If that throws, the stack trace is
		 * printed and the scan continues, so an unknown type and a failed construction both end
		 * with null.
		 */
		public static AbstractLockerHelperPlugin create(int type, AppCompatActivity activity) {
			for (LockerHelperPlugin t : LockerHelperPlugin.values()) {
				if (t.mType == type) {
					try {
						AbstractLockerHelperPlugin plugin = t.mCls.newInstance();
						plugin.setActivity(activity);
						return plugin;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
}
