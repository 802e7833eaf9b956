/*
 * Gates native ad display on the lock screen behind a lazily created singleton that forwards to
 * NativeAdsManager. isShowAds decides the mode and must run before showAds, getShowView and
 * setIAppHeaderView, which all branch on mShowType. When ads are not shown, the app header's icon
 * and title are made invisible instead.
 */
package com.lanvanix.alock.locker.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.ads.INativeAds;
import com.lanvanix.alock.ads.nativeads.NativeAdsManager;

/**
 * 广告插件管理器
 *
 */
public class AdsPluginManager implements INativeAds {
    
    private static final int TYPE_SHOW_ADS = 1;

    private static AdsPluginManager sInstance;

    private NativeAdsManager mNativeAdsManager;

    private IAppHeaderView mAppHeaderView;

    private boolean mIsInit = false;

    /**
     * Starts at 0, and only isShowAds sets it, to TYPE_SHOW_ADS; nothing here resets it.
     */
    private int mShowType;

    private AdsPluginManager() {
        mNativeAdsManager = new NativeAdsManager();
        initAds();
    }

    public static AdsPluginManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdsPluginManager();
        }
        return sInstance;
    }

    @Override
    public void initAds() {
        // The guard makes NativeAdsManager.initAds run once, even though the constructor already
        // calls this method.
        if (!mIsInit) {
            mIsInit = true;
            mNativeAdsManager.initAds();
        }
    }

    @Override
    public boolean isShowAds(Object lockedAppInfo) {
        // Ads need both a general account and NativeAdsManager's approval; otherwise the stored
        // header is hidden and false is returned.
        if (LockerAccountManager.getInstance().isGeneralAccount()
                && mNativeAdsManager.isShowAds(lockedAppInfo)) {
            mShowType = TYPE_SHOW_ADS;
            return true;
        } else {
            hideHeader(mAppHeaderView);
        }
        return false;
    }

    @Override
    public void showAds(String packageName, Drawable icon) {
        switch (mShowType) {
            case TYPE_SHOW_ADS: {
                mNativeAdsManager.showAds(packageName, icon);
                break;
            }
            default: {
                hideHeader(mAppHeaderView);
                break;
            }
        }
    }

    @Override
    public View getShowView(Context context) {
        // Stays null unless ads mode was set, so callers must handle a missing view.
        View view = null;
        switch (mShowType) {
            case TYPE_SHOW_ADS: {
                view = mNativeAdsManager.getShowView(context);
                break;
            }
        }
        return view;
    }

    @Override
    public void setIAppHeaderView(IAppHeaderView iAppHeader) {
        // The header is kept in every mode so hideHeader can reach it later, but it is passed on
        // to NativeAdsManager only in ads mode.
        mAppHeaderView = iAppHeader;
        switch (mShowType) {
            case TYPE_SHOW_ADS: {
                mNativeAdsManager.setIAppHeaderView(iAppHeader);
                break;
            }
        }
    }

    /**
     * Alpha 0 hides the icon and title while keeping their layout space; a null header or a null
     * child is skipped.
     */
    private void hideHeader(IAppHeaderView iAppHeader) {
        if (iAppHeader != null) {
            ImageView headerIcon = iAppHeader.getHeaderIcon();
            if (headerIcon != null) {
                headerIcon.setAlpha(0.0f);
            }
            TextView textView = iAppHeader.getHeaderTitle();
            if (textView != null) {
                textView.setAlpha(0.0f);
            }
        }
    }
}
