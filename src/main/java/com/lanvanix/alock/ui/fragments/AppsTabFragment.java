/*
 * Shows the apps tab: it loads the locker scenes through ModelHandle, picks the one flagged
 * current, binds it to a MainListView and fills the corner menu with add and refresh items plus up
 * to five quick scene items. Data can arrive before or after the view exists, so handleFinish and
 * onCreateView both call setupList, each guarded by whether the other side is ready. Data is
 * reloaded on onStart after a stop or hide, on a custom broadcast, on package removal, on a
 * WifiSceneApplyEvent from the global event bus, and on onShow. Picking a quick item applies that
 * scene and rebinds the list, and search text filters the list.
 */
package com.lanvanix.alock.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.LogUtils;
import com.lanvanix.alock.common.widget.MainFragmentFloatingButton;
import com.lanvanix.alock.common.widget.cornerstaightmenu.CornerStraightMenu;
import com.lanvanix.alock.common.widget.cornerstaightmenu.CornerStraightMenuItem;
import com.lanvanix.alock.common.widget.cornerstaightmenu.DefaultMenuItem;
import com.lanvanix.alock.common.widget.cornerstaightmenu.QuickSceneItem;
import com.lanvanix.alock.common.widget.cornerstaightmenu.RefreshMenuItem;
import com.lanvanix.alock.event.WifiSceneApplyEvent;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerScene;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.activities.MainActivity;
import com.lanvanix.alock.ui.mainlist.MainListView;
import com.lanvanix.chargelockerlibrary.QBatteryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppsTabFragment extends TabFragment implements ActionbarSearch.Callbacks,TextWatcher {
    /**
     * Negative ids keep the add and refresh items apart from quick scene items, whose ids are list
     * indices 0 to 4.
     */
    private static final int ADD_ITEM_ID = -1;
    private static final int REFRESH_ITEM_ID = -2;

    /**
     * Caps the quick items: with 8 scenes only the first 5 after sorting by position get an item.
     */
    private static final int MAX_QUICK_SCENE_COUNT = 5;

    /**
     * Kept so a later onCreateView returns the same view tree; the list, progress bar and menu
     * setup are then skipped.
     */
    private View mContentView;

    private MainListView mMainListView;

    private CornerStraightMenu mMoreMenu;

    private List<LockerScene> mLockerSceneList;

    /**
     * Scene whose content the list shows; set from loaded data or by changeScene, and read by the
     * add-scene action.
     */
    private LockerScene mCurrentUseScene;

    private ProgressBar mMainListProcessBar;

    /**
     * Quick items from the last tryInitMenu, kept so updateCurrentScene can re-mark the current
     * one without rebuilding the menu.
     */
    private List<CornerStraightMenuItem> mQuickSceneItems;

    /**
     * Set by onStop and onHide, cleared by onStart and onShow; when onStart finds it set, list and
     * menu data are reloaded.
     */
    private boolean mHasStopped;

    /**
     * Keeps the first data request to one per instance, even if onCreate runs again.
     */
    private boolean mHasCreated = false;

    /**
     * Kept so a listener given before the view exists is still applied once onCreateView creates
     * the list.
     */
    private AbsListView.OnScrollListener mOnScrollListener;

    /**
     * Registered in onStart and unregistered in onStop; both the custom action and package removal
     * just reload the list.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.lanvanix.alocker.exit.recommend_app_layer".equals(action)) {
                refreshList();
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                refreshList();
            }
        }
    };

    /**
     * Dispatches by item id: the two fixed negative ids mean add and refresh, and any other id is
     * a quick scene index passed to changeScene.
     */
    private CornerStraightMenu.OnMenuItemClickListener mOnMoreItemClickListener = new CornerStraightMenu.OnMenuItemClickListener() {
        @Override
        public void onItemClick(final int id) {
            if (!isAdded()) {
                return;
            }

            switch (id) {
                case ADD_ITEM_ID:
                   // Runs 500 ms later on the UI thread; any exception there, for example from a
                   // null activity or current scene, is caught and only printed.
                   LockerApp.postUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                StatisticsHelper.getInstance().uploadBehaviorStatistic("alt_click_add_scene");
                                ((MainActivity) getActivity()).onAddSceneClick(AppsTabFragment.this, mCurrentUseScene.lockerGroups);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    },500);

                    break;
                case REFRESH_ITEM_ID:
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("alt_click_refresh");
                    doRefresh();
                    break;

                default:
                    changeScene(id);
                    break;
            }
        }

    };

    /**
     * Callback for every getLockerSceneData request made from onCreate, refreshList and
     * refreshMenu; result[0] must be the scene list.
     */
    private BaseModel.OnModelHandleListener mOnSceneDataListener = new BaseModel.OnModelHandleListener() {
        @Override
        public void handleFinish(Object... result) {
            if (!isAdded()) {
                return;
            }

            mLockerSceneList = (List<LockerScene>)result[0];
            // Takes the first scene flagged current; if a reload finds none, the previous
            // mCurrentUseScene is kept, so the fallback below runs only when none was ever found.
            for (LockerScene scene : mLockerSceneList) {
                if (scene.isCurrentModel) {
                    mCurrentUseScene = scene;
                    break;
                }
            }

            if (null == mCurrentUseScene) {
                // 正常情况下不可能进入此代码块，否则说明数据库已经乱了
                mCurrentUseScene = mLockerSceneList.get(0);
                LogUtils.e("获取当前模式失败");
            }

            // Before onCreateView the views do not exist yet; onCreateView shows the list then.
            if (null != mMainListView) {
                setupList();

                mMainListProcessBar.setVisibility(View.GONE);
                mMainListView.setVisibility(View.VISIBLE);
            }

            ((DataLoadListener) getActivity()).dataLoadFinish(AppsTabFragment.this);

            //按 position 排序
            Collections.sort(mLockerSceneList, new Comparator<LockerScene>() {
                // Ascending by position: a scene at position 1 sorts before one at 3 because 1 - 3
                // is negative.
                @Override
                public int compare(LockerScene lhs, LockerScene rhs) {
                    return lhs.position - rhs.position;
                }
            });

            // Runs after the sort so quick item i matches mLockerSceneList.get(i), the index
            // changeScene later uses.
            tryInitMenu();
        }

        @Override
        public void handleError(String error) {
            // Any load error closes the hosting activity.
            getActivity().finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The global event bus delivers WifiSceneApplyEvent to onEventMainThread; onDestroy ends
        // this registration. The first load starts below, before any view exists.
        QBatteryManager.getGlobalEventBus().register(this);
        if(!mHasCreated){
            mHasCreated = true;
            ModelHandle.getLockerSceneData(mOnSceneDataListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = null;
        // Reusing the kept view: only the list shadow is turned off, nothing else is set up again.
        if (null != mContentView) {
            contentView = mContentView;
            mMainListView.setShadowVisible(false);
        } else {
            contentView = inflater.inflate(R.layout.fragment_apps, container, false);
            mMainListProcessBar = (ProgressBar) contentView.findViewById(R.id.locker_setting_processbar);
            mMainListView = (MainListView) contentView.findViewById(R.id.main_list);

            //指定 MainListView 所在的界面(Fragment)
            mMainListView.setContainerFragment(MainListView.FRAGMENT_APP_LIST);
            // A listener given earlier through setMainListScrollListener is applied now that the
            // list exists.
            if(mOnScrollListener != null) {
                mMainListView.setOnScrollListener(mOnScrollListener);
            }
            //底部留点空
            View blankFooter = new View(getActivity());
            // An empty footer as tall as the bottom-margin dimension leaves space below the last
            // row.
            blankFooter.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.main_list_last_item_margin_bottom)));
            mMainListView.addFooterView(blankFooter);

            // 初始化菜单数据
            if (null != mMoreMenu) {
                // The menu must have been set through setMoreMenu before the first onCreateView,
                // or its listener and add and refresh items are not added here.
                mMoreMenu.setOnItemClickListener(mOnMoreItemClickListener);

                List<CornerStraightMenuItem> hItems = new ArrayList<>();
                DefaultMenuItem addMenuItem = new DefaultMenuItem(getActivity(),ADD_ITEM_ID);
                addMenuItem.setImageResource(R.drawable.more_btn_add);
                hItems.add(addMenuItem);

                RefreshMenuItem refreshMenuItem = new RefreshMenuItem(getActivity(),REFRESH_ITEM_ID);
                refreshMenuItem.setId(R.id.more_item_refresh);
                refreshMenuItem.setImageResource(R.drawable.more_btn_refresh_bg);
                refreshMenuItem.setIconResource(R.drawable.more_btn_refresh_icon);
                hItems.add(refreshMenuItem);

                mMoreMenu.addHorizontalItems(hItems);
                // Builds the quick items too if scene data arrived before this view.
                tryInitMenu();
            }

            //如果在此之前就已经获取到当前模式内容，那么现在就显示
            if (null != mCurrentUseScene) {
                setupList();
            }
            // Stored last, so the first call takes the full setup path and later calls take the
            // reuse branch.
            mContentView = contentView;
        }

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Coming back after a stop or hide reloads both list and menu data.
        if (mHasStopped){
            mHasStopped = false;
            doRefresh();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanvanix.alocker.exit.recommend_app_layer");
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        // Package broadcasts carry a package: uri, so they need a filter with that data scheme.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        getActivity().registerReceiver(mBroadcastReceiver, packageFilter);

        // A corner menu left open is closed whenever the fragment starts again.
        if(mMoreMenu != null && mMoreMenu.isOpen()){
            mMoreMenu.closeMenu();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mHasStopped = true;
        try {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }catch (IllegalArgumentException e) {
           // Only the "Receiver not registered" case is swallowed; any other
           // IllegalArgumentException is rethrown.
           if(!e.getMessage().contains("Receiver not registered")){
               throw e;
           }
       }
    }

    @Override
    public void onDestroy() {
        QBatteryManager.getGlobalEventBus().unregister(this);
        super.onDestroy();
    }

    // -------------------------------------------------------------------------------------------
    // 以下是逻辑相关

    private void changeScene(int position) {
        // Does nothing unless ModelHandle.isResponseLockItem allows it; position is a quick item
        // index into the sorted list.
        if (ModelHandle.isResponseLockItem(getActivity())) {
            LockerScene newScene = mLockerSceneList.get(position);
            // Picking the scene already current does nothing. The old title is read before the
            // swap, so the statistic records old;new, for example Home;Work, or null;Work if none
            // was set.
            if (null != newScene && !newScene.isCurrentModel) {
                String oldTitle = null != mCurrentUseScene ? mCurrentUseScene.title : null;
                // The list is rebound at once without waiting for a reload; updateCurrentScene
                // then re-marks quick items from each scene's isCurrentModel flag.
                ModelHandle.applySceneContent(mLockerSceneList, newScene.id, null);
                mCurrentUseScene = newScene;
                setupList();
                updateCurrentScene();
                StatisticsHelper.getInstance().uploadBehaviorStatistic(
						"alt_click_shift_scene", oldTitle + ";" + newScene.title);
            }
        }
    }
    /**
     * Called on the main thread by the global event bus; reloads list and menu.
     */
    public void onEventMainThread(WifiSceneApplyEvent event){
        LogUtils.i("WifiChangeBroadcastReceiver",
                "AppsTabFragment onEventMainThread WifiSceneApplyEvent.....");
        doRefresh();
    }

    /**
     * refreshList and refreshMenu each call getLockerSceneData, so one refresh makes handleFinish
     * run twice.
     */
    private void doRefresh() {
        refreshList();
        refreshMenu();
    }

    private void refreshList() {
        // mMainListView must exist, which holds only once onCreateView has run.
        mMainListView.refresh();
        ModelHandle.getLockerSceneData(mOnSceneDataListener);
    }

    /**
     * The floating button's menu is cast to CornerStraightMenu; call this before the first
     * onCreateView so its items and listener are set up there.
     */
    public void setMoreMenu(MainFragmentFloatingButton floatingButton){
        mMoreMenu = (CornerStraightMenu) floatingButton.getMoreMenu();
    }

    /**
     * Only requests the data again; handleFinish then rebuilds the menu through tryInitMenu.
     */
    private void refreshMenu() {
        ModelHandle.getLockerSceneData(mOnSceneDataListener);
    }

    /**
     * Does nothing until the fragment is added, a menu is set and at least one scene is loaded,
     * which is why both onCreateView and handleFinish call it.
     */
    private void tryInitMenu() {
        if (!isAdded()) {
            return;
        }
        if (null == mMoreMenu || null == mLockerSceneList || mLockerSceneList.size() == 0 || null == getActivity()) {
            return;
        }

        mMoreMenu.clearVerticalItems();

        List<CornerStraightMenuItem> vItems = new ArrayList<CornerStraightMenuItem>();


        // count is min(size, 5): with 3 scenes all 3 get items, with ids 0, 1 and 2.
        int count = mLockerSceneList.size() > MAX_QUICK_SCENE_COUNT ? MAX_QUICK_SCENE_COUNT : mLockerSceneList.size();
        for (int i = 0; i < count; i++) {
            LockerScene scene = mLockerSceneList.get(i);
            // The item id i is the list index later handed to changeScene.
            QuickSceneItem item = new QuickSceneItem(getActivity(),i);
            item.setScene(scene);
            if (scene.isCurrentModel) {
                item.setCurrent(true);
            } else {
                item.setCurrent(false);
            }
            vItems.add(item);

        }

        mMoreMenu.clearVerticalItems();
        mMoreMenu.addVerticalItems(vItems);
        mQuickSceneItems = vItems;

        // Every opening of the menu uploads a statistic and refreshes the current marks; each
        // rebuild replaces this listener.
        mMoreMenu.setOnStateChangeListener(new CornerStraightMenu.OnMenuStateChangeListener() {
            @Override
            public void onStateChange(boolean isOpen) {
                if(isOpen) {
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("alt_click_more");
                    updateCurrentScene();
                }
            }
        });
    }

    /**
     * Marks each quick item from its own scene's isCurrentModel flag; does nothing before the
     * first menu build.
     */
    private void updateCurrentScene() {
        if (null == mQuickSceneItems) {
            return;
        }
        for (CornerStraightMenuItem item : mQuickSceneItems) {
            if (item instanceof QuickSceneItem) {
                LockerScene lockerScene = ((QuickSceneItem)item).getLockerScene();
                if (lockerScene.isCurrentModel) {
                    ((QuickSceneItem)item).setCurrent(true);
                } else {
                    ((QuickSceneItem)item).setCurrent(false);
                }
            }
        }
    }

    /**
     * Needs mMainListView, mMainListProcessBar and mCurrentUseScene set; hides the progress bar
     * and binds the current scene's content.
     */
    private void setupList() {
        mMainListProcessBar.setVisibility(View.GONE);
        mMainListView.setVisibility(View.VISIBLE);

        mMainListView.setupAdapter(mCurrentUseScene);
    }

    // -------------------------------------------------------------------------------------------

    public boolean isMenuOpen() {
        return null != mMoreMenu && mMoreMenu.isOpen();
    }

    public void switchMenu() {
        if (null != mMoreMenu) {
            mMoreMenu.switchMenu();
        }
    }

    @Override
    public boolean onHandleBackPressed() {
        boolean isHandle = false;
        // Back first closes an open corner menu; only otherwise does the base class decide.
        if (isMenuOpen()) {
            isHandle = true;
            switchMenu();
        } else {
            isHandle = super.onHandleBackPressed();
        }

        return isHandle;
    }

    // -------------------------------------------------------------------------------------------
    // 以下是 ActionbarSearch.Callbacks 回调方法

    @Override
    public void onShow(ActionbarSearch view) {
        if (!isAdded()) {
            return;
        }

        // While search is shown the corner menu is hidden and the drawer cannot be dragged.
        if (null != mMoreMenu && mMoreMenu.getVisibility() == View.VISIBLE) {
            mMoreMenu.setVisibility(View.GONE);
        }
        ((MainActivity)getActivity()).setDrawerDraggable(false);
    }

    @Override
    public void onHide(ActionbarSearch view) {
        // When search closes, drawer dragging is turned back on if the fragment is still added.
        if (!isAdded()) {
            return;
        }
        if (null == mMoreMenu || mMoreMenu.getVisibility() != View.VISIBLE) {
        }
        ((MainActivity)getActivity()).setDrawerDraggable(true);
    }

    // ActionbarSearch.Callbacks 回调方法 end



    // -------------------------------------------------------------------------------------------
    // 以下是 TextWatcher 回调方法

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
       if (!isAdded()) {
            return;
        }
        // Each change filters by the full current text; before the view exists the text is
        // ignored.
        if (mMainListView != null) {
            mMainListView.filter(s.toString());
        }
    }

    /**
     * Stores the listener for a list created later and applies it at once if the list already
     * exists.
     */
    public void setMainListScrollListener(AbsListView.OnScrollListener onScrollListener)
    {
        mOnScrollListener = onScrollListener;
        if(mMainListView != null)
            mMainListView.setOnScrollListener(onScrollListener);
    }

    /**
     * Clears the flag that onHide sets and reloads only scene data, which also rebuilds the menu.
     */
    public void onShow() {
        mHasStopped = false;
        if(!isAdded()){
            return;
        }
        refreshMenu();
    }

    /**
     * Sets the flag so the next onStart reloads, and closes the menu if the fragment is added.
     */
    public void onHide() {
        mHasStopped = true;
        if (null != mMoreMenu && isAdded()) {
            mMoreMenu.closeMenu();
        }
    }

    /**
     * The hosting activity must implement this; handleFinish casts getActivity() to it and calls
     * dataLoadFinish after each load.
     */
    public interface DataLoadListener{
        public void dataLoadFinish(Fragment fragment);

        public void dataloadError(Fragment fragment);
    }
}
