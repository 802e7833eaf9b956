/*
 * Shows a store page that switches between an online view built from loaded store data and a local
 * theme and wallpaper layout, toggled by the action bar icon. The mInLocal flag is the shared
 * state read by refreshActionBar, refreshPage and both load callbacks. The online IView and its
 * mConvertView are built once in loadFinish and then reattached on later toggles instead of being
 * reloaded. Load results are posted to the UI thread and dropped if the fragment has been detached
 * or the user has meanwhile switched to local mode.
 */
package com.lanvanix.alock.store.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.LocalThemeWallpaperLayout;
import com.lanvanix.alock.newfeature.NewFeatureFactory;
import com.lanvanix.alock.newfeature.NewFeatureManager;
import com.lanvanix.alock.store.data.StoreDataLoader;
import com.lanvanix.alock.store.data.StoreDataManager;
import com.lanvanix.alock.store.data.bean.ModelDataBean;
import com.lanvanix.alock.store.ui.IView;
import com.lanvanix.alock.store.ui.ViewControlor;
import com.lanvanix.alock.store.ui.iview.TabIView;
import com.lanvanix.alock.ui.fragments.BaseFragment;

public class StoreFragment extends BaseFragment implements StoreDataLoader.OnStoreDataLoadListener {
    /**
     * Passed to setImageState so the icon drawable can show its checked variant in local mode;
     * passing null brings back the default state.
     */
    private static final int[] LOCAL_STATE_SET = { android.R.attr.state_checked };

    private ImageView mActionBarIconView;
    private TextView mActionBarTitleView;
    private IView mIView;
    private LinearLayout mStoreLayout;
    private View mLoadingView;
    private boolean mInLocal;
    private LocalThemeWallpaperLayout mLocalFragment;
    private View mConvertView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewFeatureManager.setNewFeature(NewFeatureFactory.FEATURE_THEME_STORE, false);
        NewFeatureManager.setNewFeature(NewFeatureFactory.FEATURE_NEW_THEME, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store, container, false);
        mLoadingView = rootView.findViewById(R.id.loading);
        View actionbar = rootView.findViewById(R.id.action_bar);
        mActionBarTitleView = (TextView) actionbar.findViewById(R.id.actionbar_title);
        mActionBarIconView = (ImageView) actionbar.findViewById(R.id.actionbar_menu);
        mActionBarIconView.setImageResource(R.drawable.actionbar_store_menu);
        // Runs only after both action bar views are looked up, because it animates them. On first
        // creation mInLocal is false, so the online title is applied.
        refreshActionBar();

        mStoreLayout = (LinearLayout) rootView.findViewById(R.id.fragment_store_layout);
        // Needs mStoreLayout assigned first. On first creation mIView is null, so this requests
        // data and shows the loading view.
        refreshPage();
        mActionBarIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInLocal = !mInLocal;
                refreshActionBar();
                refreshPage();
            }
        });
        return rootView;
    }

    private void refreshActionBar() {
        // Fades to half alpha over 50 ms, swaps the content at the end, then fades back. The
        // content is chosen from mInLocal when the fade-out ends, so it reflects the latest
        // toggle. Setting the listener to null on the fade-in stops the same end callback from
        // firing again and looping.
        mActionBarTitleView.animate().alpha(0.5f).setDuration(50).setListener(new
                AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(mInLocal) {
                    mActionBarTitleView.setText(R.string.store_title_local);
                } else {
                    mActionBarTitleView.setText(R.string.store_title_online);
                }
                mActionBarTitleView.animate().alpha(1.0f).setDuration(50).setListener(null);
            }
        });

        mActionBarIconView.animate().alpha(0.5f).setDuration(50).setListener(new
                AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if(mInLocal) {
                            mActionBarIconView.setImageState(LOCAL_STATE_SET, true);
                        } else {
                            mActionBarIconView.setImageState(null, true);
                        }
                        mActionBarIconView.animate().alpha(1.0f).setDuration(50).setListener(null);
                    }
                });

    }

    private void refreshPage() {
        // Each branch below leaves exactly one child in the layout, or the loading view while a
        // request is pending.
        mStoreLayout.removeAllViews();
        if(mInLocal) {
            // A fresh local layout is inflated on every switch to local. It opens on the online
            // view's current page index, or on 0 if no online view exists yet. The cast requires
            // mIView to be a TabIView.
            mLocalFragment = (LocalThemeWallpaperLayout) LayoutInflater.from(getActivity()).inflate(R.layout.widget_localthemewallpaper,
                    mStoreLayout, false);
            int currenttab = 0;
            if(mIView != null) {
                currenttab = ((TabIView)mIView).getCurrPageIndex();
            }
            mLocalFragment.setCurrentTab(currenttab);

            // addView throws IllegalStateException for a view that already has a parent, so any
            // parent is detached first.
            if (mLocalFragment.getParent() != null) {
                ((ViewGroup) mLocalFragment.getParent()).removeView(mLocalFragment);
            }
            mStoreLayout.addView(mLocalFragment);
            // The hidden online view is deactivated here and reactivated when the user switches
            // back.
            if(mIView != null) {
                mIView.deactivate();
            }
            hideLoading();
        } else {
            // mConvertView is set together with mIView in loadFinish, so it is non-null whenever
            // mIView is.
            if(mIView != null) {
                if(mConvertView.getParent() != null) {
                    ((ViewGroup)mConvertView.getParent()).removeView(mConvertView);
                }
                mStoreLayout.addView(mConvertView);
                mIView.activate();
                hideLoading();
            } else {
                // No online view exists yet, so loading starts. Each switch to online before a
                // load succeeds issues another request.
                StoreDataManager.requestMainData(this);
                showLoading();
            }
        }
    }

    @Override
    public void loadFinish(final ModelDataBean modelDataBean) {
        hideLoading();
        // Checked now and again inside the posted runnable, because the fragment can detach or
        // switch mode between post and run. If the result is ignored, mIView stays null and the
        // next switch to online requests the data again.
        if(!isAdded() || mInLocal) return;
        LockerApp.postRunInUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isAdded() || mInLocal) {
                    return;
                }
                // On a repeated load, the previous mConvertView is handed back to onCreateView for
                // reuse; on the first load it is null. buildFinish runs after the view is attached
                // and before activate.
                mIView = ViewControlor.buildView(getActivity(), null, modelDataBean, null,
                        modelDataBean);
                mStoreLayout.removeAllViews();
                mConvertView = mIView.onCreateView(mConvertView, mStoreLayout);
                mStoreLayout.addView(mConvertView);
                ViewControlor.buildFinish(mIView);
                mIView.activate();
            }
        });
    }

    @Override
    public void loadError() {
        hideLoading();
        // mIView is left untouched, so with no prior success the next switch to online retries the
        // request.
        post(new Runnable() {
            @Override
            public void run() {
                if(!isAdded() || mInLocal) {
                    return;
                }
                mStoreLayout.removeAllViews();
                LayoutInflater.from(getActivity()).inflate(R.layout.store_load_error, mStoreLayout, true);
            }
        });
    }

    private void showLoading() {
        // Off the main thread this re-posts itself, and the posted call repeats the check on the
        // main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }
    }

    private void hideLoading() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }

    private void post(Runnable runnable) {
        LockerApp.postRunInUiThread(runnable);
    }
}
