/*
 * Main screen where drawer selections turn into fragments shown in R.id.container.
 * getFragmentForId builds each fragment lazily and caches it by drawer id, and gotoFragment swaps
 * it in. MainFragment is hidden and shown again instead of being removed, so its state survives.
 * onCreate registers a permission-guarded receiver, shows MainFragment, wires the drawer and
 * requests upgrade info. On first run it also shows the new-feature dialog and the
 * recommended-apps layer. Back presses are handled by a fixed priority chain, and on MainFragment
 * a second press is needed to exit.
 */
package com.lanvanix.alock.ui.activities;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.LruCache;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Toast;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.account.ExpireManager;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.breakin.BreakInManager;
import com.lanvanix.alock.common.utils.ScheduleTaskHandler;
import com.lanvanix.alock.common.widget.RecommendAppWidget;
import com.lanvanix.alock.firebase.viistep.StatisticsTools;
import com.lanvanix.alock.firebase.viistep.bean.StatisticsKey;
import com.lanvanix.alock.locker.ads.SceneAdManager;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerGroup;
import com.lanvanix.alock.model.data.SwitchConfigurationDataManager;
import com.lanvanix.alock.newuserintro.NewFeatureDialog;
import com.lanvanix.alock.scene.SceneMainFragment;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.store.ui.fragments.StoreFragment;
import com.lanvanix.alock.ui.base.BaseActivity;
import com.lanvanix.alock.ui.fragments.AccountFragment;
import com.lanvanix.alock.ui.fragments.AddLockSceneFragment;
import com.lanvanix.alock.ui.fragments.AppsTabFragment;
import com.lanvanix.alock.ui.fragments.BaseFragment;
import com.lanvanix.alock.ui.fragments.DrawerFragment;
import com.lanvanix.alock.ui.fragments.FacebookFragment;
import com.lanvanix.alock.ui.fragments.FakeFragment;
import com.lanvanix.alock.ui.fragments.AboutFragment;
import com.lanvanix.alock.ui.fragments.LockSceneFragment;
import com.lanvanix.alock.ui.fragments.MainFragment;
import com.lanvanix.alock.ui.fragments.SettingsFragment;
import com.lanvanix.alock.updater.UpgradeDataLoader;
import com.lanvanix.alock.updater.UpgradeInfo;
import com.lanvanix.alock.updater.UpgradeManager;

import java.util.List;

public class MainActivity extends BaseActivity
        implements RecommendAppWidget.LoadFinish
        , DrawerFragment.NavigationDrawerCallbacks
        , AppsTabFragment.DataLoadListener {

    /**
     * Bound to the main looper and static, so it belongs to no single activity; here it only runs
     * mResetBackClickTask.
     */
    private static final Handler SHANDLER = new Handler(Looper.getMainLooper());
    private static final int DOUBLE_BACK_DELAY = 2000;
    /**
     * 1000*60*60*24 = 86,400,000 ms, one day.
     */
    private static final long VIP_LAYER_SHOW_DELAY = 1000 * 60 * 60 * 24; // 24hour
    private static final String NEWBIE_GUIDE = "newbie_guide";
    private static final String NEWBIE_GUIDE_HAS_SHOWN = "newbie_guide_has_shown";
    public static final String FROM_ACTIVITY = "from_activity";
    /** Senders of the main screen's broadcasts must hold it; it is this app's signature permission. */
    public static final String BROADCAST_PERMISSION = "com.lanvanix.alock.permission.MAIN_BROADCAST";

    /* UI */
    private DrawerFragment mNavigationDrawerFragment;
    /**
     * mCurrFragment is what the container shows now; mMainFragment is the one MainFragment
     * instance, reused on every return home.
     */
    private BaseFragment mCurrFragment, mMainFragment;

    /**
     * True for DOUBLE_BACK_DELAY ms after a back press on MainFragment; a press inside that window
     * exits.
     */
    private boolean mClickOnce;
    /**
     * While true, onBackPressed returns at once; the animation_finish broadcast sets it back to
     * false.
     */
    private Boolean mIsAnimation = false;
    private NewFeatureDialog mNewFeatureDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before content is set, so it comes before super.onCreate and
        // setContentView; content transitions need API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setMainActivity(true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lanvanix.alocker.enter.main");
        intentFilter.addAction("com.lanvanix.alocker.exit.main");
        intentFilter.addAction("com.lanvanix.alocker.recommend_app_layer.animation_finish");
        // Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired
        // or the receiver leaks or unregister throws.
        registerReceiver(mBroadcastReceiver, intentFilter, BROADCAST_PERMISSION, null);
        // mCurrFragment is still null here, so gotoFragment takes its replace branch for
        // MainFragment.
        BaseFragment fragment = getFragmentForId(R.id.navi_drawer_app_settings);
        gotoFragment(fragment);
        // Set up the drawer.
        mNavigationDrawerFragment = (DrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        // The drawer fragment comes from the layout, so it can only be found after setContentView.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        StatisticsHelper.getInstance().uploadBehaviorStatistic("g000");
        UpgradeManager manager = UpgradeManager.getInstance();
        // The result is stored app-wide; a failure stores null so readers see no upgrade instead
        // of older info.
        manager.requestData(getApplicationContext(), new UpgradeDataLoader.OnUpgradeListener() {
            @Override
            public void requestSuccess(UpgradeInfo info) {
                LockerApp.setUpgradeInfo(info);
            }

            @Override
            public void requestFail() {
                LockerApp.setUpgradeInfo(null);
            }
        });
        checkToShowTeach();
        
        // First run only: the dialog is created lazily and checked, and the recommend stub is
        // inflated and told to call onLoadFinish.
        if(LockerApp.isFirstRun()){
        	if(null == mNewFeatureDialog){
        		mNewFeatureDialog = new NewFeatureDialog(this);
        	}
        	mNewFeatureDialog.check();
        	// The recommended-apps layer; closing it hands back through onLoadFinish.
        	((RecommendAppWidget) ((ViewStub) findViewById(R.id.recommend_app_layer_stub)).inflate())
        			.setLoadFinishCallBack(this);
        }

        // Given the application context, so the scheduler does not hold on to this activity.
        ScheduleTaskHandler.getInstance(LockerApp.getInstance()).start();

        SceneAdManager.getInstance().startDownBannerRunnable();
        SwitchConfigurationDataManager.getInstance().refreshSwitch();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate; the account manager is disposed together with
        // the screen.
        unregisterReceiver(mBroadcastReceiver);
        LockerAccountManager.getInstance().dispose();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // position is a drawer item id such as R.id.navi_drawer_settings, not an index, because it
        // goes straight to getFragmentForId.
        gotoFragment(getFragmentForId(position));
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the recommended-apps layer is animating.
        if (mIsAnimation == true) {
            return;
        }
        findViewById(R.id.teach_layer);
        final View recommendlayer = findViewById(R.id.activity_recommendapplock);
        // Top priority: a visible recommend layer fades out over 500 ms and is then set GONE, and
        // the activity stays. A cancelled fade also hides it, so it never stays half-faded.
        if (recommendlayer != null && recommendlayer.getVisibility() == View.VISIBLE) {
            recommendlayer.animate().alpha(0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    recommendlayer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    recommendlayer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        } else if (mNavigationDrawerFragment.isDrawerOpen()) {
            // Second priority: an open drawer is closed and the press goes no further.
            mNavigationDrawerFragment.switchDrawer();
        } else if (mCurrFragment == null || !mCurrFragment.onHandleBackPressed()) {
            // Reached only when there is no current fragment or it did not consume the press.
            if (mCurrFragment instanceof MainFragment) {
                // 首页按两次返回才会退出
                SHANDLER.removeCallbacks(mResetBackClickTask);
                // Trace: the first press finds mClickOnce false, shows the toast, sets it true and
                // schedules a reset in 2000 ms. A second press within 2000 ms calls super and
                // exits. The earlier removeCallbacks restarts the window on each press.
                if (mClickOnce) {
                    super.onBackPressed();
                }
                Toast.makeText(this, R.string.quit_tip, Toast.LENGTH_SHORT).show();
                mClickOnce = true;
                SHANDLER.postDelayed(mResetBackClickTask, DOUBLE_BACK_DELAY);
            } else {
                // Any other fragment returns home through the drawer's selectItem instead of
                // exiting.
                mNavigationDrawerFragment.selectItem(R.id.navi_drawer_app_settings);
            }
        }
    }

    public void onDrawerIndicatorClick(View v) {
        mNavigationDrawerFragment.switchDrawer();
    }

    /**
     * 切换到指定的Fragment
     */
    @SuppressWarnings("ConstantConditions")
    public void gotoFragment(BaseFragment fragment) {
        // No-op for null (the -100 id) and for the fragment already shown, so reselecting an item
        // rebuilds nothing.
        if (fragment != null && mCurrFragment != fragment) {
            if (StoreFragment.class.isInstance(fragment)) {
                StatisticsHelper.getInstance().uploadCommerceStatistics("g000");
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The first time (empty container) MainFragment is added by replace. Later it was only
            // hidden, so the current fragment is removed and MainFragment is shown again. Each
            // time it is reset to page 0.
            if (MainFragment.class.isInstance(fragment)) {
                if (mCurrFragment == null) {
                    ft.replace(R.id.container, fragment);
                } else {
                    ft.remove(mCurrFragment).show(fragment);
                    ((MainFragment) fragment).onShow();
                }
                ((MainFragment)fragment).setCurrentPage(0);
            } else {
                // Leaving MainFragment hides it so it can be shown later; any other current
                // fragment is removed before the new one is added.
                if (MainFragment.class.isInstance(mCurrFragment)) {
                    ft.hide(mCurrFragment);
                    ((MainFragment)mCurrFragment).onHide();
                } else if (null != mCurrFragment) { ft.remove(mCurrFragment); }
                ft.add(R.id.container, fragment);
            }
            // Allowing state loss stops a switch after onSaveInstanceState from throwing, but such
            // a switch may not survive a restore.
            ft.commitAllowingStateLoss();
            // Updated right away, although the commit itself runs later, so the checks in the next
            // call already see the new fragment.
            mCurrFragment = fragment;
        }
    }

    /**
     * Replaces the container's content, and with a non-empty back stack pops one entry per count.
     * If the stack is empty and the target is MainFragment, it commits without touching the back
     * stack. Any other fragment is added to the back stack and committed.
     */
    private void gotoFragment2(BaseFragment fragment) {
        if (mCurrFragment != fragment) {
            mCurrFragment = fragment;

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(R.id.container, mCurrFragment);

            // Clear back-stack first.
            int count = fm.getBackStackEntryCount();
            if (count == 0) {
                if (MainFragment.class.isInstance(mCurrFragment)) {
                    ft.commit();
                    return;
                }
            } else {
                // popBackStack(null, 0) pops only the top entry, so it is called once per counted
                // entry.
                while (count > 0) {
                    fm.popBackStack(null, 0);
                    count--;
                }
            }

            if (!MainFragment.class.isInstance(mCurrFragment)) {
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    }

    // 接收广播事件
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For VIP or test accounts only, an enter-main broadcast reports a true user entry to
            // BreakInManager and logs sb_ent_alert.
            if ("com.lanvanix.alocker.enter.main".equals(intent.getAction())) {
                if (LockerAccountManager.getInstance().isVipAccount() ||
                        LockerAccountManager.getInstance().isTestAccount()) {
                    BreakInManager.getInstance().trueUserEnter(MainActivity.this);
                    StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_ent_alert", null,
                            null, "1");
                }
            } else if ("com.lanvanix.alocker.exit.main".equals(intent.getAction())) {
            } else if ("com.lanvanix.alocker.recommend_app_layer.animation_finish".equals(intent.getAction())) {
                // Unblocks onBackPressed once the recommend layer's animation ends.
                mIsAnimation = false;
            }
        }
    };

    private Runnable mResetBackClickTask = new Runnable() {
        @Override
        public void run() {
            // Ends the double-back window, so the next press on MainFragment starts over.
            mClickOnce = false;
        }
    };

    /**
     * With size 1 per entry, at most four fragments are kept; the least recently used is evicted
     * and rebuilt on its next request. MainFragment never enters it.
     */
    private LruCache<Integer, BaseFragment> mFragmentCache = new LruCache<Integer, BaseFragment>(4) {
        /**
         * Returns the size of the entry for {@code key} and {@code value} in
         * user-defined units.  The default implementation returns 1 entry each.
         * <p/>
         * <p>An entry's size must not change while it is in the cache.
         */
        @Override
        protected int sizeOf(Integer key, BaseFragment value) {
            // Keeps the default of 1 per entry, so the limit of 4 counts fragments.
            return super.sizeOf(key, value);
        }
    };

    public BaseFragment getFragmentForId(int id) {
        // A cache hit returns the same instance, so a cached fragment keeps its state between
        // visits.
        BaseFragment fragment = mFragmentCache.get(id);
        if (fragment == null) {
            switch (id) {
                // Returns before the cache put, so MainFragment lives only in mMainFragment and
                // eviction can never drop it.
                case R.id.navi_drawer_app_settings:
                    if (mMainFragment == null) {
                        mMainFragment = new MainFragment();
                    }
                    fragment = mMainFragment;
                    return fragment;
                case R.id.navi_drawer_lock_scene:
                    fragment = new SceneMainFragment();
                    break;
                case R.id.navi_drawer_settings:
                    fragment = new SettingsFragment();
                    // Logged only when a SettingsFragment is built, that is on a cache miss, not
                    // on every visit.
                    StatisticsTools.statistic101Click(getApplicationContext(),
                            -1,
                            StatisticsKey.CLICK.KEY_LEFT_MENU_SETTINGS,"");
                    break;
                case R.id.navi_drawer_theme:
                    fragment = new StoreFragment();
                    break;
                case R.id.navi_drawer_about:
                    fragment = new AboutFragment();
                    break;
                case R.id.navi_drawer_account:
                    fragment = new AccountFragment();
                    break;
                case R.id.navi_drawer_fake:
                    fragment = new FakeFragment();
                    break;
                case R.id.navi_drawer_face_book:
                    fragment = new FacebookFragment();
                    break;
                case R.id.add_scene_fragment:
                    fragment = new AddLockSceneFragment();
                    break;
                // -100 yields null, which is neither cached nor shown; onAccountCenterClick uses
                // it to clear the drawer selection.
                case -100:
                    // 不显示任何Fragment
                    break;
                default:
                    // Any id not listed here throws, so each new drawer item needs a case.
                    throw new IllegalArgumentException("cannot create fragment for id " + id);
            }
            // The null check matters because LruCache.put rejects null values.
            if (fragment != null)
                mFragmentCache.put(id, fragment);
        }
        return fragment;
    }

    public void setDrawerDraggable(boolean enable) {
        mNavigationDrawerFragment.setDrawerDraggable(enable);
    }

    public void onAddSceneClick(Fragment from, List<LockerGroup> groups) {
        // Main, apps and scene fragments start AddSceneActivity with their groups.
        // LockSceneFragment passes no groups. Other callers do nothing.
        if (from instanceof MainFragment
                || from instanceof AppsTabFragment
                || from instanceof SceneMainFragment) {
            AddSceneActivity.start(this, AddLockSceneFragment.FROM_MAIN, groups);
        } else if (from instanceof LockSceneFragment) {
            AddSceneActivity.start(this, AddLockSceneFragment.FROM_SCENE_LIST, null);
        }
    }

    public void onAddSceneClick(Fragment from, String action) {
        if (from instanceof SceneMainFragment) {
            // Only SceneMainFragment may pass an action; it goes through to AddSceneActivity with
            // no groups.
            AddSceneActivity.start(this, AddLockSceneFragment.FROM_MAIN, null, action);
        }
    }

    public Fragment getCurrFragment() {
        return mCurrFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning to the screen can show the expiry dialog again.
        ExpireManager.getInstance().tryShowExpireDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void dataLoadFinish(final Fragment fragment) {
        // Same follow-up as onLoadFinish: both load callbacks end in
        // ModelHandle.isResponseLockItem.
        ModelHandle.isResponseLockItem(this);
    }

    @Override
    public void dataloadError(Fragment fragment) {
    }

    private void checkToShowTeach() {
        String fromActivity = getIntent().getStringExtra(FROM_ACTIVITY);
        String teachActivityName = InitializationPasswordActivity.class.toString();
        String teachActivity3Name = StartActivityOld.class.toString();
        getSharedPreferences(NEWBIE_GUIDE, Context.MODE_PRIVATE);
        // Class.toString gives "class " plus the full name. Any extra that is a substring of that
        // text matches, for example the plain full class name.
        if (fromActivity != null && (teachActivityName.contains(fromActivity) || teachActivity3Name
                .contains(fromActivity))) {
            StatisticsHelper.getInstance().uploadBehaviorStatistic("alt_ent");
        }
    }

    @Override
    public void onLoadFinish() {
        ModelHandle.isResponseLockItem(this);
    }

    public void onAccountCenterClick(View v) {
        // Does nothing on the account page. Otherwise the AccountFragment for that id gets the
        // current account and is shown, and selectItem(-100) clears the drawer selection.
        if (!AccountFragment.class.isInstance(mCurrFragment)) {
            AccountFragment fragment = (AccountFragment) getFragmentForId(R.id.navi_drawer_account);
            fragment.setData(LockerAccountManager.getInstance().getCurrentAccount());
            gotoFragment(fragment);
            mNavigationDrawerFragment.selectItem(-100);
        }
    }
    
    public void startMainFragment(){
        // Goes home through the drawer rather than gotoFragment, the same path onBackPressed uses.
        mNavigationDrawerFragment.selectItem(R.id.navi_drawer_app_settings);
    }
}
