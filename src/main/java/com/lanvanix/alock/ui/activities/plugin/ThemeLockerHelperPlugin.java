/*
 * Shows the theme store inside the main-process host, with the store's action-bar indicator turned
 * into a back button that forwards to the activity's back handling. When the screen is destroyed,
 * it launches the app whose package name was passed in at start, if one was given.
 */
package com.lanvanix.alock.ui.activities.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.common.widget.ImageViewWithRedDot;
import com.lanvanix.alock.store.ui.fragments.StoreFragment;
import com.lanvanix.alock.ui.activities.LockerHelperActivity;

public class ThemeLockerHelperPlugin extends AbstractLockerHelperPlugin {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Using replace rather than add puts a fresh store fragment into the container on each
		// onCreate.
		mActivity.setContentView(R.layout.activity_store);
		mActivity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, new ActStoreFragment()).commit();
		Log.d("fragment", "=======> goto store fragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// An empty or missing package name skips the relaunch.
		String pkgName = mActivity.getIntent().getStringExtra(DATA_BACK_PKG_NAME_STRING);
		if (!TextUtils.isEmpty(pkgName)) {
			AppUtils.launcherApp(mActivity, pkgName);
		}
	}

	public static void showTheme(String backPkgName) {
		Intent intent = AbstractLockerHelperPlugin
				.getJumpIntent(true, LockerHelperPlugin.THEME_ADS);
		intent.putExtra(DATA_BACK_PKG_NAME_STRING, backPkgName);
		LockerHelperActivity.show(intent);
	}

	public static class ActStoreFragment extends StoreFragment {
		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = super.onCreateView(inflater, container, savedInstanceState);
			ImageViewWithRedDot indicator = ((ImageViewWithRedDot)rootView.findViewById(R.id.actionbar_indicator));
			indicator.setImageResource(R.drawable.actionbar_back);
			indicator.setDecor(null);
			indicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isAdded guards against a click that arrives after the fragment has detached,
					// when getActivity would return null.
					if(isAdded()) {
						getActivity().onBackPressed();
					}
				}
			});
			return rootView;
		}
	}

}
