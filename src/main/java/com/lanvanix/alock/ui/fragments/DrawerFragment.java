/*
 * Hosts a DrawerView in a navigation drawer and forwards item choices to the activity, which must
 * implement NavigationDrawerCallbacks. setUp must be given the activity's DrawerLayout before
 * drawer state can be read or changed; until then isDrawerOpen returns false and switchDrawer does
 * nothing. A choice made while the drawer is open is held in mSelectItemId and delivered only in
 * onDrawerClosed; with the drawer closed it goes out at once. The view follows the current account
 * type through the account-change observer registered in onCreate.
 */
package com.lanvanix.alock.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvanix.alock.R;
import com.lanvanix.alock.account.LockerAccount;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.common.widget.DrawerView;
import com.lanvanix.alock.statistics.StatisticsHelper;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class DrawerFragment extends Fragment implements LockerAccount.AccountChangeObserver {

	/**
	 * Static handler on the main looper, shared by all instances, used to post and cancel
	 * mRunnable.
	 */
	private static Handler sHandler = new Handler(Looper.getMainLooper());

	/**
	 * Replaces the Facebook item id when the external app was opened; the > 0 check in
	 * onDrawerClosed drops it, while with the drawer closed it still reaches the callback.
	 */
	public static final int NO_ITEM_ID = -100;

    private NavigationDrawerCallbacks mCallbacks;

    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    private DrawerView mDrawerView;

    /**
     * Set when a choice closes the drawer, so onDrawerClosed knows to deliver mSelectItemId;
     * cleared once delivered.
     */
    private boolean mChangingItem;
    private int mSelectItemId;

    /**
     * Created in onCreateView only when the account type is not 2; posted 1 s after the drawer
     * opens and removed when it closes.
     */
    private PostUserCenterAnimation mRunnable;


    private DrawerView.OnItemClickListener mOnItemClickListener = new DrawerView.OnItemClickListener() {
        @Override
        public void onItemClick(int itemId) {
            selectItem(itemId);
        }
    };

    public DrawerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mDrawerView = new DrawerView(getActivity());
        mDrawerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDrawerView.setAccountType(LockerAccountManager.getInstance().getCurrentAccount());
        mDrawerView.setOnItemClickListener(mOnItemClickListener);

        if(2 != LockerAccountManager.getInstance().getCurrentAccount()){
            mRunnable = new PostUserCenterAnimation();
        }
        return mDrawerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy; onAccountChange pushes the new type into the view.
        LockerAccountManager.getInstance().addAccountChangeObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LockerAccountManager.getInstance().removeAccountChangeObserver(this);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mFragmentContainerView != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setScrimColor(getResources().getColor(R.color.drawer_shadow_color));

            mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {

                StatisticsHelper.getInstance().uploadBehaviorStatistic(
                        "sb_ent");



                if(2 != LockerAccountManager.getInstance().getCurrentAccount()){
                    // The post and the removeCallbacks on close share mRunnable, so closing within
                    // one second cancels the pending run.
                    sHandler.postDelayed(mRunnable, 1000);
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                // Delivers only a choice made while open whose id is positive; NO_ITEM_ID (-100)
                // stops here.
                if (null != mCallbacks && mChangingItem && mSelectItemId > 0) {
                    mChangingItem = false;
                    mCallbacks.onNavigationDrawerItemSelected(mSelectItemId);
                }
                if(2 != LockerAccountManager.getInstance().getCurrentAccount()) {
                    sHandler.removeCallbacks(mRunnable);
                }
            }

            @Override
            public void onDrawerStateChanged(int i) {
                if (!mDrawerLayout.isDrawerOpen(mFragmentContainerView)
                        && i == DrawerLayout.STATE_DRAGGING) {
                }

            }
        });
    }



    public void selectItem(int position) {
        // If filter() opened the Facebook app, the id becomes NO_ITEM_ID before selection and
        // delivery.
        if (position == R.id.navi_drawer_face_book) {
            if (FacebookFragment.filter()) {
                position = NO_ITEM_ID;
            }
        }

        mDrawerView.selectItem(position);
        mSelectItemId = position;
        // Without setUp nothing is delivered; with the drawer open, delivery waits for
        // onDrawerClosed.
        if (null != mDrawerLayout) {
            if (mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
                mChangingItem = true;
                mDrawerLayout.closeDrawer(mFragmentContainerView);

            } else if (null != mCallbacks) {
                mCallbacks.onNavigationDrawerItemSelected(position);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time, with a clearer message, when the activity lacks the
            // interface.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached activity; onDrawerClosed and selectItem check
        // for null.
        mCallbacks = null;
    }

    public void switchDrawer() {
        if (isAdded() && null != mDrawerLayout && null != mFragmentContainerView) {
            if (mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            } else {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
        }
    }

    public void setDrawerDraggable(boolean draggable) {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks swipes; setUp must have run
        // first.
        mDrawerLayout.setDrawerLockMode(draggable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    public void setAccountType(int accountType) {
        // Ignored before onCreateView, which reads the current account itself.
        if(mDrawerView != null) {
            mDrawerView.setAccountType(accountType);
        }
    }

    @Override
    public void onAccountChange(int from, int to) {
        setAccountType(to);
    }

    public class PostUserCenterAnimation implements Runnable{

        @Override
        public void run(){
        }
    }

}
