/*
 * Shows a URL in a ThemeWebView inside the main-process host. When destroyed, it releases the web
 * view and launches the app whose package name was passed in, if any; showWebView packs both
 * values into the launching intent.
 */
package com.lanvanix.alock.ui.activities.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.webview.ThemeWebView;
import com.lanvanix.alock.ui.activities.LockerHelperActivity;

public class WebViewLockerHelperPlugin extends AbstractLockerHelperPlugin {

	private static final String DATA_STRING = "data_string";
	private ThemeWebView mThemeWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mThemeWebView = new ThemeWebView(mActivity);
		mActivity.setContentView(mThemeWebView);
		mThemeWebView.loadUrl(mActivity.getIntent().getStringExtra(DATA_STRING));
	}

	@Override
	public boolean onBackPressed() {
		// 放回键来控制浏览器
		if (mThemeWebView.canGoBack()) {
			// While the web view has history, the press is reported as handled, so the screen
			// stays open.
			return false;
		} else {
			return super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mThemeWebView != null) {
			mThemeWebView.destroy();
		}

		String pkgName = mActivity.getIntent().getStringExtra(DATA_BACK_PKG_NAME_STRING);
		if (!TextUtils.isEmpty(pkgName)) {
			AppUtils.launcherApp(mActivity, pkgName);
		}
	}

	public static void showWebView(String url, String backPkgName) {
		Intent intent = getJumpIntent(true, LockerHelperPlugin.WEBVIEW);
		intent.putExtra(DATA_STRING, url);
		intent.putExtra(DATA_BACK_PKG_NAME_STRING, backPkgName);
		LockerHelperActivity.show(intent);
	}

}
