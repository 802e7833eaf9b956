/*
 * Shows local themes and local wallpapers as two pages of a ViewPager, each page a three-column
 * grid. onFinishInflate starts a theme scan, builds the pager and registers a receiver for theme
 * and wallpaper broadcasts; onDetachedFromWindow unregisters it. The scanned list arrives in
 * onScannerFinish and is stored in mThemeGroup. The theme adapter is refreshed then if it exists,
 * or when the theme page is built later. The selected theme is found by matching the current
 * theme's package name. Grid taps open a detail screen, or the local photo picker for the extra
 * last wallpaper cell, and each page selection is reported to StatisticsHelper.
 */
package com.lanvanix.alock.common.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.tab.PageTabWidget;
import com.lanvanix.alock.mediavault.activities.MediaViewActivity;
import com.lanvanix.alock.model.LocalWallPaperModel;
import com.lanvanix.alock.model.bean.ThemeGroup;
import com.lanvanix.alock.model.bean.WallPaperBean;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.store.ui.StoreJumpHandle;
import com.lanvanix.alock.theme.ThemeManager;
import com.lanvanix.alock.theme.ThemeResourceLoader;
import com.lanvanix.alock.ui.activities.plugin.ThemeDetailLockerHelperPlugin;

import java.util.ArrayList;
import java.util.List;

public class LocalThemeWallpaperLayout extends LinearLayout implements
		ThemeAdapter.LocalThemeClick,
		ThemeResourceLoader.OnThemeScannerListener,
		WallpaperAdapter.IClick,
		PageTabWidget.OnTabClickListener,
		ViewPager.OnPageChangeListener{
	/**
	 * Shared by both pages: the column count and the cell width are derived from it.
	 */
	private static final int WALLPAPER_COLUMN_NUM = 3;
	private ThemeGroup mThemeGroup;
	private ThemeAdapter mThemeAdapter;
	private WallpaperAdapter mWallpaperAdapter;
	private int mWallpaperWidth;
	private int mWallpaperHeight;
	private PageGridView mGridView;
	private List<ThemeResourceLoader.ResourceBean> mLocalThemes;
	/**
	 * Page index: 0 is the themes page and 1 is the wallpapers page, as set by mTitleIds and
	 * getView.
	 */
	private int mCurrent_Tab = 0;

    private SmartTabLayout mTabLayout;
	private ViewPager mViewPager;

    public LocalThemeWallpaperLayout(Context context) {
		super(context);
	}
	public LocalThemeWallpaperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only once the wallpaper page exists: the default wallpaper is re-read and the grid
		// refreshed each time the view is attached.
		if(mWallpaperAdapter != null){
			LocalWallPaperModel.getInstance().setDefaultWallPaper();
			mWallpaperAdapter.refresh();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initData must run first, because the theme page's adapter is built from the mThemeGroup
		// it creates.
		initData();
		initView();
		// These are the five actions the receiver handles; the layout starts listening once
		// inflation is complete.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanvanix.alocker.crop_wallpaper_finished");
		filter.addAction("com.lanvanix.alocker.set_wallpaper_finished");
		filter.addAction("com.lanvanix.alocker.del_wallpaper_finished");
		filter.addAction("com.lanvanix.alocker.set_theme_finished");
		filter.addAction("com.lanvanix.alocker.del_theme_finished");
		getContext().registerReceiver(mBroadcastReceiver,filter);
	}

	public void initData() {
		ThemeManager.getInstance().scannerTheme(this);
		mThemeGroup = new ThemeGroup();
	}
	
	public void initView() {
		mTabLayout = (SmartTabLayout) findViewById(R.id.tab);
		mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.addOnPageChangeListener(this);
		PageAdapter adapter = new PageAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(mCurrent_Tab);
		// Bound after the adapter is set, so the tabs take their titles from
		// PageAdapter.getPageTitle.
		mTabLayout.setViewPager(mViewPager);
	}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
	    // Positions are reported counting from one: the themes page is sent as "1".
	    String to_tab = String.valueOf(position+1);
	    StatisticsHelper.getInstance().uploadCommerceStatistics("h000",null,"2",to_tab);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
	public void onTabClick(int position) {
		mViewPager.setCurrentItem(position,true);
	}
	
	/**
	 * Builds one grid per page. mGridView is overwritten each time, so it refers to the page built
	 * most recently.
	 */
	private class PageAdapter extends CustomBasePagerAdapter {
		private static final int TAB_COUNT = 2;
		
		private final int[] mTitleIds = new int[] { R.string.store_tab_themes, R.string.store_tab_wallpapers};

		@Override
		public int getCount() {
			return TAB_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getContext().getString(mTitleIds[position]);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup container) {
			int itemGap = getResources().getDimensionPixelSize(R.dimen.store_wallpaper_item_gap);
			int marginTop = getResources().getDimensionPixelSize(R.dimen.local_wallpaper_item_margintop);
			int wallpaper_desiredWidth = getResources().getDimensionPixelSize(R.dimen.store_wallpaper_item_width);
			int wallpaper_desiredHeight = getResources().getDimensionPixelSize(R.dimen.store_wallpaper_item_height);
			mGridView = new PageGridView(getContext(),null);
			// Screen width minus two outer gaps and two inner gaps, split three ways: at 1080 px
			// and a 12 px gap, (1080 - 24 - 24) / 3 = 344.
			mWallpaperWidth = (getResources().getDisplayMetrics().widthPixels - itemGap*2 - itemGap*(WALLPAPER_COLUMN_NUM-1))/WALLPAPER_COLUMN_NUM;
			// Keeps the designed aspect ratio with integer math: a 180 by 320 design and a width
			// of 344 give 344 * 320 / 180 = 611.
			mWallpaperHeight = mWallpaperWidth * wallpaper_desiredHeight / wallpaper_desiredWidth;
			mGridView.setColumnWidth(mWallpaperWidth);
			mGridView.setHorizontalSpacing(itemGap);
			mGridView.setVerticalSpacing(itemGap);
			mGridView.setNumColumns(WALLPAPER_COLUMN_NUM);
			mGridView.setPadding(itemGap, marginTop, itemGap, itemGap);
			if (position == 1) {
				mWallpaperAdapter = new WallpaperAdapter(getContext(), LocalThemeWallpaperLayout.this, mWallpaperWidth, mWallpaperHeight, LocalWallPaperModel.getInstance().getLocalWallPaper());
				mGridView.setAdapter(mWallpaperAdapter);
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// 最后一项为添加壁纸入口
						if (position == LocalWallPaperModel.getInstance().getLocalWallPaper().size()) {
							// With five local wallpapers, positions 0 to 4 open the detail screen
							// and position 5, the extra cell, opens the local photo picker marked
							// as coming from wallpapers.
							Intent intent = new Intent(getContext(), MediaViewActivity.class);
							intent.putExtra("type_tag", MediaViewActivity.TYPE_VIEW_LOCAL_PHOTOS);
							intent.putExtra("from_wallpaper", true);
							getContext().startActivity(intent);
						} else {
							Intent intent = StoreJumpHandle.getJumpThemeDetailIntent(getContext());
							ArrayList<WallPaperBean> wallpaperList = LocalWallPaperModel.getInstance().getLocalWallPaper();
							// The full list and the tapped position are both sent so the detail
							// screen can start at that wallpaper.
							intent.putExtra("content_extra", wallpaperList);
							intent.putExtra("wallpaper_click_position", position);
							intent.putExtra("content_extra_from_wallpaper", true);
							intent.putExtra("Type", ThemeDetailLockerHelperPlugin.TYPE_WALLPAPER_LOCAL);
							getContext().startActivity(intent);
						}
					}
				});
			} else {
				mThemeAdapter = new ThemeAdapter(getContext(), LocalThemeWallpaperLayout.this, mWallpaperWidth ,mWallpaperHeight, mThemeGroup);
				mGridView.setAdapter(mThemeAdapter);
				// A scan that finished before this page was built is applied here; otherwise
				// onScannerFinish applies it once the scan completes.
				if (mLocalThemes != null) {
					mThemeAdapter.refresh();
					setDefaultThemeIndex();
				}
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
						Intent intent = StoreJumpHandle.getJumpThemeDetailIntent(getContext());
						intent.putExtra("content_extra", mThemeAdapter.getItem(position));
						intent.putExtra("content_extra_from_wallpaper", true);
                        intent.putExtra("Type", ThemeDetailLockerHelperPlugin.TYPE_THEME_LOCAL);
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getContext(), R.anim.fragment_like_activity_enter, R.anim.fragment_like_activity_exit);
                        // The cast requires the layout to be hosted directly by an Activity; it is
                        // needed to play the custom enter and exit animations.
                        ActivityCompat.startActivity((Activity) getContext(), intent, options.toBundle());
					}
				});
			}
			return mGridView;
		}
	}

	@Override
	public void onScannerFinish(List<ThemeResourceLoader.ResourceBean> themes) {
		mLocalThemes = themes;
		// The cast requires the scanner to deliver an ArrayList. If the theme page has not been
		// built yet, the adapter is null and the page applies the list when it is built.
		mThemeGroup.setThemeList((ArrayList<ThemeResourceLoader.ResourceBean>) mLocalThemes);
		if(mThemeAdapter != null){
			mThemeAdapter.refresh();
			setDefaultThemeIndex();
		}
	}
	@Override
	public void enableClick(boolean enable) {
		// Acts only on the most recently built grid page.
		mGridView.setEnabled(enable);
	}

	@Override
	public void enableThemeClick(boolean enable) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A second detach finds the receiver already gone, since it is registered only once in
		// onFinishInflate. That specific IllegalArgumentException is swallowed and any other is
		// rethrown.
		try {
			getContext().unregisterReceiver(mBroadcastReceiver);
		}catch (IllegalArgumentException e){
			if(!e.getMessage().contains("Receiver not registered")){
				 throw e;
			}
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.lanvanix.alocker.crop_wallpaper_finished".equals(action) ||
					"com.lanvanix.alocker.del_wallpaper_finished".equals(action)){
				// These actions use mWallpaperAdapter, so they assume the wallpaper page has
				// already been built.
				LocalWallPaperModel.getInstance().getLocalWallPaper();
				mWallpaperAdapter.refresh();
			} else if ("com.lanvanix.alocker.set_wallpaper_finished".equals(action)){
				LocalWallPaperModel.getInstance().setDefaultWallPaper();
				mWallpaperAdapter.refresh();
			} else if ("com.lanvanix.alocker.set_theme_finished".equals(action)){
				setDefaultThemeIndex();
			} else if ("com.lanvanix.alocker.del_theme_finished".equals(action)){
				// The rescan reports back through onScannerFinish, which recomputes the index. The
				// call below works on the list held until then.
				ThemeManager.getInstance().scannerTheme(LocalThemeWallpaperLayout.this);
				setDefaultThemeIndex();
			}
		}
	};

	/**
	 * Writes the same index to the group and to the adapter, so it needs mThemeAdapter and
	 * mLocalThemes to be non-null.
	 */
	public void setDefaultThemeIndex() {
		int def_index = getDefaultThemeIndex();
		mThemeGroup.setSelectPosition(def_index);
		mThemeAdapter.changeState(def_index);
	}

	/**
	 * Linear scan by package name; a later match overwrites an earlier one, and no match gives 0.
	 * If the current theme is the third of [a, b, c], the result is 2.
	 */
	public int getDefaultThemeIndex() {
		ThemeResourceLoader.ResourceBean default_theme = ThemeManager.getInstance().getCurrentTheme();
		int default_index = 0;
		int theme_num = mLocalThemes.size();
		for (int i = 0; i < theme_num; i++) {
            String theme_pkg_name = mLocalThemes.get(i).pkgName;
			if (default_theme.pkgName.equals(theme_pkg_name)) {
				default_index = i;
			}
		}
		return default_index;
	}

	/**
	 * Needs initView to have run, because mViewPager is null before inflation finishes.
	 */
	public void setCurrentTab(int currenttab) {
		mCurrent_Tab = currenttab;
		mViewPager.setCurrentItem(mCurrent_Tab);
	}
}
