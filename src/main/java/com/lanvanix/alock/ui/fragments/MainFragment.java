/*
 * Shows a three-page pager of apps, photos and videos with a tab strip, an action-bar search box
 * tied to the apps page, a floating menu, and a scroll-down view that displays the current locker
 * scene. Scene data is requested from ModelHandle on every resume and on every
 * MainFragmentRefreshEvent from the global event bus. The listener picks the scene flagged as
 * current, styles the scroll-down view and replays its hint animation until the user has once
 * dragged it to the bottom. The search icon and the scroll-down view belong only to the first
 * page, so page changes show or hide them. The root view and the pager adapter are built once and
 * reused. A page index requested before the pager exists is held until onStart.
 */
package com.lanvanix.alock.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.utils.SpUtils;
import com.lanvanix.alock.common.widget.ImageViewWithRedDot;
import com.lanvanix.alock.common.widget.MainFragmentFloatingButton;
import com.lanvanix.alock.common.widget.tab.PageTabWidget;
import com.lanvanix.alock.event.MainFragmentRefreshEvent;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.scene.SceneItemUtil;
import com.lanvanix.alock.scene.view.SceneScrollDownView;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.activities.MainActivity;
import com.lanvanix.chargelockerlibrary.QBatteryManager;
import com.lanvanix.chargelockerlibrary.utils.DrawUtil;

import java.util.List;

/**
 * 主页面
 */
public class MainFragment extends BaseFragment implements PageTabWidget.OnTabClickListener, AbsListView.OnScrollListener,
        ViewPager.OnPageChangeListener, SceneScrollDownView.OnUpCircleViewChangeListener {

    /**
     * -1 means no pending page. setCurrentPage stores an index here when it is called before
     * onCreateView has built the pager, and onStart applies and clears it.
     */
    private int mInitPageIndex = -1;
    /**
     * Guards event-bus registration so a second onCreate on the same instance does not register
     * twice. onDestroy unregisters.
     */
    private boolean mHasCreated = false;
    /**
     * Cached root view. Later onCreateView calls return it instead of inflating again, so the
     * pager, adapter and page fragments are kept when the view is recreated.
     */
    private View mRootView;
    private ViewPager mViewPager;
    private PageTabWidget mTabHost;
    private SmartTabLayout mTabLayout;
    private PageAdapter mPageAdapter;
    private ActionbarSearch mActionbarSearch;
    private SceneScrollDownView mScrollDownView;
    private View mSearchIcon;
    private MainFragmentFloatingButton mMoreMenu;
    /**
     * Last page index reported to statistics by onPageScrolled. It starts at 0, the first page.
     */
    private int mCurrPage;
    /**
     * Scene flagged as current in the latest scene list. The data listener sets it and
     * setupScrollDownView reads it.
     */
    private LockerScene mCurrentUseScene;


    /**
     * Event-bus callback delivered on the main thread. It reloads the scene list so the
     * scroll-down view follows a changed scene.
     */
    public void onEventMainThread(MainFragmentRefreshEvent event) {
        LogUtils.i("MainFragmentRefreshEvent", "MainFragmentRefreshEvent onEventMainThread NormalAdLoadCompleteEvent.....");
        ModelHandle.getLockerSceneData(mOnSceneDataListener);
    }

    public MainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mHasCreated) {
            QBatteryManager.getGlobalEventBus().register(this);
            mHasCreated = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ModelHandle.getLockerSceneData(mOnSceneDataListener);
    }

    /**
     * Called from initActionBar, when the view has just been found but the scene may not be loaded
     * yet. Also called from the data listener, when the scene is loaded but the view may not exist
     * yet. The null checks let whichever call comes second do the styling.
     */
    private void setupScrollDownView() {
        if (mScrollDownView != null && mCurrentUseScene != null) {
            mScrollDownView.setIconResId(SceneItemUtil.getSmallIconResId(mCurrentUseScene.smallIconId, mCurrentUseScene.action));
            mScrollDownView.setIconBgColor(getResources().getColor(SceneItemUtil.getSmallIconBgColorResId(mCurrentUseScene.smallIconId, mCurrentUseScene.action)));
            mScrollDownView.setOnUpCircleViewChangeListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            View rootView = inflater.inflate(R.layout.fragment_main_tab, container, false);
            // This must run before the PageAdapter is created, because its constructor wires
            // mActionbarSearch to the apps page.
            initActionBar(rootView);
            mViewPager = (ViewPager) rootView.findViewById(R.id.pager);

            mViewPager.addOnPageChangeListener(mTabHost);
            // This fragment listens to page changes to report statistics and to toggle the
            // controls that belong only to the first page.
            mViewPager.addOnPageChangeListener(this);

            mMoreMenu = (MainFragmentFloatingButton) rootView.findViewById(R.id.main_fragment_floating_button);
            mMoreMenu.addViewPagerListener(mViewPager);

            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            mPageAdapter = new PageAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mPageAdapter);
            mTabLayout = (SmartTabLayout) rootView.findViewById(R.id.tabs);
            mTabLayout.setViewPager(mViewPager);

            mRootView = rootView;
        }
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mInitPageIndex > -1) {
            // Applies the page stored by setCurrentPage without animation, then clears it so the
            // next start does not jump again.
            mViewPager.setCurrentItem(mInitPageIndex, false);
            mInitPageIndex = -1;
            mSearchIcon.setVisibility(View.VISIBLE);
            mSearchIcon.setClickable(true);
        }
    }

    private void initActionBar(View rootView) {

        mScrollDownView = (SceneScrollDownView) rootView.findViewById(R.id.main_tab_scroll_down_view);
        setupScrollDownView();

        mSearchIcon = rootView.findViewById(R.id.actionbar_menu);
        mSearchIcon.setOnClickListener(mOnSearchClickListener);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSearchIcon.getLayoutParams();
        // The layout params object is changed in place, adding 110dp to whatever margin the layout
        // gives. This runs only when the root view is first inflated.
        layoutParams.rightMargin += DrawUtil.dip2px(110f);
        TextView title = ((TextView) rootView.findViewById(com.lanvanix.alock.ui.R.id.action_bar).findViewById(R.id.actionbar_title));
        title.setText(R.string.drawer_item_app_setting);
        mActionbarSearch = (ActionbarSearch) rootView.findViewById(R.id.actionbar_search);
    }

    private View.OnClickListener mOnSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActionbarSearch.showSearch();

            //行为统计
            StatisticsHelper.getInstance().uploadBehaviorStatistic("se_click");
        }
    };

    private View.OnClickListener mOnCleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActionbarSearch.getVisibility() == View.VISIBLE) {
            }
        }
    };

    @Override
    public void onTabClick(int index) {
        mViewPager.setCurrentItem(index, true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mActionbarSearch != null) {
            // The apps page passes its list scroll events here through setMainListScrollListener,
            // so any scroll state change closes the soft keyboard of the search box.
            mActionbarSearch.hideInputMethod();  //滑动的时候关掉搜索框的输入
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A pixel offset of 0 means the pager rests exactly on a page. Each change of page is
        // reported once. Example: swiping from page 0 to page 1 reports "h000" with "1" when the
        // offset reaches 0 and sets mCurrPage to 1. Later settled callbacks on page 1 report
        // nothing.
        if (position != mCurrPage && positionOffsetPixels == 0) {
            StatisticsHelper.getInstance().uploadBehaviorStatistic("h000", "", position + "");
            mCurrPage = position;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 is the apps page, the only one with search and the scene scroll-down view.
        if (position == 0) {
            showSearchIcon();
            mScrollDownView.setVisibility(View.VISIBLE);
        } else {
            hideSearchIcon();
            mScrollDownView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void showSearchIcon() {
        if (isAdded()) {
            // Fades the icon in and makes it clickable only when the fade ends. hideSearchIcon
            // mirrors this, so a hidden icon stops taking clicks once it is fully transparent.
            mSearchIcon.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSearchIcon.setClickable(true);
                }
            });
            // The Exception is created only so the log records the call stack that showed the
            // icon.
            LogUtils.d(new Exception("show"));
        }
    }

    private void hideSearchIcon() {
        if (isAdded()) {
            mSearchIcon.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSearchIcon.setClickable(false);
                }
            });
            LogUtils.d(new Exception("hide"));
        }
    }

    /**
     * Forwards the show to the apps page and restores the search icon. It also clears the red dot
     * on the action-bar indicator when that view is an ImageViewWithRedDot.
     */
    public void onShow() {
        ((AppsTabFragment) mPageAdapter.getItem(0)).onShow();
        showSearchIcon();
        View view = getView();
        if (view != null) {
            View actionbar = view.findViewById(com.lanvanix.alock.ui.R.id.action_bar);
            if (actionbar != null) {
                final Class<ImageViewWithRedDot> actionbarIndicatorClass = ImageViewWithRedDot.class;
                View indicator = actionbar.findViewById(R.id.actionbar_indicator);
                // isInstance returns false for null, so a missing indicator is skipped as well.
                if (actionbarIndicatorClass.isInstance(indicator)) {
                    ((ImageViewWithRedDot) indicator).setDotVisible(false);
                }
            }
        }
    }

    public void onHide() {
        ((AppsTabFragment) mPageAdapter.getItem(0)).onHide();
    }

    /**
     * With a pager, the page switches at once and any pending index is discarded. Otherwise the
     * index waits for onStart.
     */
    public void setCurrentPage(int i) {
        if (mViewPager != null) {
            mInitPageIndex = -1;
            mViewPager.setCurrentItem(i, false);
        } else {
            mInitPageIndex = i;
        }
    }

    /**
     * Receives the scene list as objects[0].
     */
    private BaseModel.OnModelHandleListener mOnSceneDataListener = new BaseModel.OnModelHandleListener() {

        @Override
        public void handleFinish(Object... objects) {

            if (isAdded()) {
                List<LockerScene> mLockerSceneList = (List<LockerScene>) objects[0];

                for (LockerScene lockerScene : mLockerSceneList) {
                    // The first scene flagged isCurrentModel is taken. mCurrentUseScene is not
                    // cleared before the loop, so if none is flagged the previously found scene
                    // stays. The first-element fallback below applies only when no scene was ever
                    // found.
                    if (lockerScene.isCurrentModel) {
                        mCurrentUseScene = lockerScene;
                        break;
                    }
                }
                if (mCurrentUseScene == null) {
                    mCurrentUseScene = mLockerSceneList.get(0);
                    LogUtils.e("获取当前模式失败");
                }

                setupScrollDownView();

                // main_scroll_down_executed is written by onScrollToBottom. Until then, the hint
                // animation plays on every scene load.
                SharedPreferences preferences = SpUtils.getSharedPreferences("scene_wifi");
                boolean isScrollDownExecuted = preferences.getBoolean("main_scroll_down_executed", false);

                if (!isScrollDownExecuted) {
                    mScrollDownView.startAnim();
                }
            }
        }

        @Override
        public void handleError(String msg) {
            // Any failure to load scenes closes the host activity.
            getActivity().finish();
        }
    };

    @Override
    public void onScrollToBottom() {
        SharedPreferences preferences = SpUtils.getSharedPreferences("scene_wifi");
        // commit writes synchronously, so the flag is stored before navigation leaves this page.
        preferences.edit().putBoolean("main_scroll_down_executed", true).commit();

        onClick();
    }

    @Override
    public void onClick() {
        MainActivity mainActivity = (MainActivity) getActivity();
        // Asks MainActivity for the fragment registered under the lock-scene drawer id and
        // switches to it. This is reached by a tap or by a drag to the bottom.
        mainActivity.gotoFragment(mainActivity.getFragmentForId(R.id.navi_drawer_lock_scene));
    }

    @Override
    public boolean onHandleBackPressed() {
        // Back is offered in order to the open search box, then to the apps page, then to the base
        // class. The first one that handles it stops the chain.
        boolean handled = false;
        if (mActionbarSearch != null && mActionbarSearch.getVisibility() == View.VISIBLE) {
            mActionbarSearch.hideSearch();
            handled = true;
        } else if (mPageAdapter != null && ((AppsTabFragment) mPageAdapter.getItem(0)).onHandleBackPressed()) {
            // The apps tab is a child fragment, which the activity does not offer back; it is asked here.
            handled = true;
        } else {
            handled = super.onHandleBackPressed();
        }
        return handled;
    }

    /**
     * Creates the three page fragments once, so getItem always returns the same instances. The
     * apps page also receives search text changes, search callbacks, list scroll events and the
     * floating menu. For this reason, mActionbarSearch and mMoreMenu must be assigned before
     * construction.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {

        private static final int TAB_COUNT = 3;
        private static final int APPS_TAB = 0;
        private static final int PHOTOS_TAB = 1;
        private static final int VIDEOS_TAB = 2;
        private Fragment mAppsFragment;
        private Fragment mPhotosFragment;
        private Fragment mVideosFragment;
        private final int[] mTitleIds = new int[]{
                R.string.tab_title_apps,
                R.string.tab_title_photos,
                R.string.tab_title_videos,
        };

        public PageAdapter(FragmentManager fm) {
            super(fm);
            mAppsFragment = new AppsTabFragment();
            mPhotosFragment = new PhotosTabFragment();
            mVideosFragment = new VideosTabFragment();
            mActionbarSearch.addTextChangeListener((TextWatcher) mAppsFragment);
            mActionbarSearch.setCallbacks((ActionbarSearch.Callbacks) mAppsFragment);
            ((AppsTabFragment) mAppsFragment).setMainListScrollListener(MainFragment.this);
            ((AppsTabFragment) mAppsFragment).setMoreMenu(mMoreMenu);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment result;
            switch (i) {
                case APPS_TAB:
                    result = mAppsFragment;
                    break;
                case PHOTOS_TAB:
                    result = mPhotosFragment;
                    break;
                case VIDEOS_TAB:
                    result = mVideosFragment;
                    break;
                default:
                    // Indexes outside 0..2 throw. getCount keeps the pager inside that range.
                    throw new IllegalStateException("this should never be called");
            }
            return result;
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // mTitleIds follows the order of the tab index constants.
            return getString(mTitleIds[position]);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        QBatteryManager.getGlobalEventBus().unregister(this);
    }
}
