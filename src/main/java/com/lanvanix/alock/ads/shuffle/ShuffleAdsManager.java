/*
 * Gives the hosting screen its entry point for the shuffle ad feature inside a given ViewGroup.
 * startLoadAds checks connectivity and, when online, creates a fresh ShuffleAdsProxy and starts
 * its ad load. showShuffle, dismissShuffle and onBackPressed delegate to that proxy and do nothing
 * while it is null, but refreshAds requires it.
 */
package com.lanvanix.alock.ads.shuffle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.ads.views.ShuffleBalloonLayout;
import com.lanvanix.alock.common.utils.NetUtils;

public class ShuffleAdsManager {
    private Context mContext;
    private ViewGroup mViewGroup;
    private ShuffleAdsProxy mShuffleAdsProxy;

    private boolean mIsShow;

    public ShuffleAdsManager(Context context, ViewGroup viewGroup) {
        this.mContext = context;
        this.mViewGroup = viewGroup;
    }



    /**
     * Returns whether the network was available. When it is not, a toast is shown and no proxy is
     * made, so any earlier proxy stays in place.
     */
    public boolean startLoadAds(){

        boolean isNetworkAvailable = NetUtils.isNetWorkAvailable(mContext);
        if(isNetworkAvailable){
                mShuffleAdsProxy = new ShuffleAdsProxy(mContext, this);
                mShuffleAdsProxy.startLoadAds();
        }
        else{
            Toast.makeText(mContext, R.string.webview_error_tip_connect_to_network, Toast.LENGTH_SHORT).show();
        }
        return isNetworkAvailable;
    }

    /**
     * Needs an earlier startLoadAds that created a proxy, since mShuffleAdsProxy is used without a
     * null check.
     */
    public void refreshAds(){
        mShuffleAdsProxy.startLoadAds();
    }

    public void showShuffle(){
        if (mShuffleAdsProxy != null) {
            mShuffleAdsProxy.showShuffle(mViewGroup);
        }
    }

    public void dismissShuffle(){
        if (mShuffleAdsProxy != null) {
            mShuffleAdsProxy.dismissShuffle();
            // After the proxy removes its own balloon layout, this removes the first
            // ShuffleBalloonLayout still under the host, if there is one; a call removes at most
            // one.
            if(null != mViewGroup) {
                View balloonLayout = null;
                int count = mViewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    View childAt = mViewGroup.getChildAt(i);
                    if (childAt instanceof ShuffleBalloonLayout) {
                        balloonLayout = childAt;
                        break;
                    }
                }
                if(null != balloonLayout){
                    mViewGroup.removeView(balloonLayout);
                }
            }else {
                return;
            }
        }
    }

    /**
     * Returns true when a shown shuffle was dismissed, so the caller can consume the back press.
     */
    public boolean onBackPressed() {
        boolean isHandled = false;
        if (mShuffleAdsProxy != null && mShuffleAdsProxy.isShow()) {
            dismissShuffle();
            isHandled = true;
        }
        return isHandled;
    }




}
