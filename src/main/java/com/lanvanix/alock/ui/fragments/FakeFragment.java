/*
 * Shows a three-column grid of disguise choices sized to the screen width, under an action bar
 * whose menu icon is hidden. onCreateView inflates the layout and calls initGridView, which
 * computes the cell size, configures the PageGridView and passes that size to a FakeAdapter.
 * Tapping cell 0 stores 0 under "settings_fake_type" and refreshes the grid in place. Tapping any
 * other cell opens FakeSelectActivity with the tapped position. onResume refreshes the adapter, so
 * it relies on onCreateView having already created it.
 */
package com.lanvanix.alock.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.utils.search.ClickUtils;
import com.lanvanix.alock.common.widget.FakeAdapter;
import com.lanvanix.alock.common.widget.PageGridView;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.activities.FakeSelectActivity;

public class FakeFragment extends BaseFragment {
    private static final int GRIDVIEW_COLUMN_NUM = 3;
    private FakeAdapter mFakeAdapter;
    private Context mContext;
    private PageGridView mGridView;
    private int mWallpaperWidth;
    private int mWallpaperHeight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context, not the activity, is what the adapter receives below.
        mContext = getActivity().getApplicationContext();

        View rootView = inflater.inflate(R.layout.fragment_fake, container, false);

        /**初始化action bar */
        rootView.findViewById(R.id.actionbar_menu).setVisibility(View.GONE);
        TextView title = (TextView) rootView.findViewById(R.id.actionbar_title);
        title.setText(R.string.fake_fragment_title);

        initGridView(rootView);

        return rootView;
    }

    private void initGridView(View rootView) {
        int itemGap = getResources().getDimensionPixelSize(R.dimen.store_wallpaper_item_gap);
        int offTop = getResources().getDimensionPixelSize(R.dimen.local_wallpaper_item_margintop);
        int desiredItemWidth = getResources().getDimensionPixelSize(R.dimen.store_wallpaper_item_width);
        int desiredItemHeight = getResources().getDimensionPixelSize(R.dimen.store_wallpaper_item_height);

        mGridView = (PageGridView) rootView.findViewById(R.id.fake_gridview);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Screen width minus the left and right padding (two gaps) and the two gaps between
        // columns, split evenly; e.g. 1080 px with a 12 px gap gives (1080 - 24 - 24) / 3 = 344
        // px.
        mWallpaperWidth = (displayMetrics.widthPixels
                        - 2 * itemGap
                        - (GRIDVIEW_COLUMN_NUM - 1) * itemGap) / GRIDVIEW_COLUMN_NUM;
        // Keeps the designed aspect ratio; multiplying before dividing limits integer rounding,
        // e.g. a 300x500 design with width 344 gives 344 * 500 / 300 = 573.
        mWallpaperHeight = mWallpaperWidth * desiredItemHeight / desiredItemWidth;

        mGridView.setColumnWidth(mWallpaperWidth);
        mGridView.setHorizontalSpacing(itemGap);
        mGridView.setVerticalSpacing(itemGap);
        mGridView.setNumColumns(GRIDVIEW_COLUMN_NUM);
        // Horizontal padding equals the gap already subtracted in the width formula, so three
        // columns plus two spacings fill the screen width up to integer rounding.
        mGridView.setPadding(itemGap, offTop, itemGap, itemGap);

        mFakeAdapter = new FakeAdapter(mContext, mWallpaperWidth, mWallpaperHeight);
        mGridView.setAdapter(mFakeAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Cell 0 turns the disguise off: it writes 0 under "settings_fake_type" and
                // redraws the grid without leaving this screen.
                if (position == 0) {
                    LockerSetting.saveLockerSettings("settings_fake_type", 0);
                    //上传行为统计
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_cancel_disguise");
                    mFakeAdapter.notifyDataSetChanged();
                } else {
                    // Returns early when ClickUtils reports the tap as too soon after the last
                    // one, so quick repeated taps do not each open FakeSelectActivity.
                    if (ClickUtils.isFastClick()){//点击过快
                        return;
                    }
                    /** 创建点击对象 跳转显示*/
                    Intent startSettingFakePattern = new Intent();
                    // The opened activity receives the grid position under "click_item"; positions
                    // start at 1 here, since 0 is handled above.
                    startSettingFakePattern.putExtra("click_item", position);
                    startSettingFakePattern.setClass(getActivity(), FakeSelectActivity.class);
                    startActivity(startSettingFakePattern);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the cells from the adapter each time the fragment comes back to the front, for
        // instance after FakeSelectActivity closes.
        mFakeAdapter.notifyDataSetChanged();
    }

}
