/*
 * Runs one shuffle ad session on screen. startLoadAds starts a ShuffleAdsLoader. showShuffle adds
 * a ShuffleBalloonLayout to the host view and opens a full-screen PopupWindow holding a FlakeView
 * animation, along with a timer thread that shows a no-ads dialog after 9 s if the popup is still
 * open. When the loader reports an ad, a background task stops the balloon and waits 1.5 s; then,
 * on the UI thread, it closes the popup and has the balloon layout show the ad dialog. isShow
 * records whether the shuffle is on screen, for ShuffleAdsManager.onBackPressed.
 */
package com.lanvanix.alock.ads.shuffle;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.ads.views.ShuffleBalloonLayout;
import com.lanvanix.alock.common.dialog.ConfirmDialogStyle6;

import java.util.Date;

public class ShuffleAdsProxy implements ShuffleAdsLoader.AdsDataLoadListener {
    private Context mContext;
    private ViewGroup mViewGroup;

    private ShuffleAdsManager mShuffleAdsManager;
    private ShuffleAdsLoader mShuffleAdsLoader;
    private ShuffleBalloonLayout mShuffleBalloonLayout;
    private ConfirmDialogStyle6 mGalleryDialog;
    /**
     * Popup holding the falling animation; a new one is created on every showPopWindows call.
     */
    private PopupWindow pop;
    /**
     * Holds -1 initially and after an ad closed the popup, the show time in milliseconds while the
     * popup is open, and -2 after the timeout closed it.
     */
    private long startTime = -1l;
    private boolean isShow = false;

    /**
     * Created once per proxy and reused across popups, so it must be detached from its old
     * container before it is added to a new one.
     */
    private FlakeView flakeView;

    public ShuffleAdsProxy(Context context, ShuffleAdsManager shuffleAdsManager) {
        this.mContext = context;
        this.mShuffleAdsManager = shuffleAdsManager;
    }

    public boolean startLoadAds() {
        // Each call creates a new loader whose results come back to this proxy through the
        // AdsDataLoadListener methods.
        mShuffleAdsLoader = new ShuffleAdsLoader(this);
        mShuffleAdsLoader.loadAds();
        // Passes a null listener, so no callback follows and the returned bitmap is ignored.
        ShuffleAdsLoader.loadResource("http://assets.example/soft/zero/banner/20150609/Network.png", null);
        return true;
    }


    public void showShuffle(ViewGroup viewGroup) {
        mViewGroup = viewGroup;
        mShuffleBalloonLayout = new ShuffleBalloonLayout(mContext, mShuffleAdsManager );
        mShuffleBalloonLayout.setClickable(true);
        RelativeLayout.LayoutParams mForceCloseLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 1 places the balloon layout above the host's first child; addView throws if the
        // host has no children at all.
        viewGroup.addView(mShuffleBalloonLayout, 1, mForceCloseLayoutParams);
        // The layout is added first because the popup is shown against it, and showAtLocation
        // takes its window token from that view.
        showPopWindows(false);
    }

    public void dismissShuffle() {
        // Acts only while the layout is attached, so a repeated call does nothing. It requires
        // startLoadAds to have run, since the loader is used without a null check.
        if (mShuffleBalloonLayout != null && ViewGroup.class.isInstance(mShuffleBalloonLayout.getParent())) {
            ((ViewGroup)mShuffleBalloonLayout.getParent()).removeView(mShuffleBalloonLayout);
            mShuffleBalloonLayout.removeAllViews();
            mShuffleAdsLoader.destroy();

            isShow = false;
        }
    }

    @Override
    public void onFbAdsLoadFinish(final NativeAd nativeAd) {
        // The 1500 ms sleep runs on a posted background task, not on the UI thread; the popup is
        // closed and the Facebook dialog opened only after it, back on the UI thread.
        LockerApp.postThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mShuffleBalloonLayout != null) {
                        mShuffleBalloonLayout.stopBalloon();
                        Thread.sleep(1500);
                        LockerApp.postRunInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread because this task runs after the
                                // sleep and the post.
                                if (mShuffleBalloonLayout != null) {
                                    dismissPopWindows();
                                    mShuffleBalloonLayout.showFbDialog(nativeAd);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onSdkAdsLoadFinish(final NativeExpressAdView admob) {
        // Same sequence as onFbAdsLoadFinish, ending with the AdMob dialog instead.
        LockerApp.postThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mShuffleBalloonLayout != null) {
                        mShuffleBalloonLayout.stopBalloon();
                        Thread.sleep(1500);
                        LockerApp.postRunInUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mShuffleBalloonLayout != null) {
                                    dismissPopWindows();
                                    mShuffleBalloonLayout.showSdkDialog(admob);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Left empty, so a failed load shows nothing by itself; the 9 s timer in showPopWindows then
     * shows the no-ads dialog if the popup is still open.
     */
    @Override
    public void onLoadError(int moduleId) {

    }

    /**
     * This also cancels the timeout's effect: once pop is dismissed here, the timer's isShowing
     * check fails and no no-ads dialog appears.
     */
    private void dismissPopWindows(){
        if (pop != null) {
            View contentView = pop.getContentView();
            if (contentView != null && contentView instanceof LinearLayout) {
                ((LinearLayout) contentView).removeAllViews();
            }
            if (mGalleryDialog != null) {
                mGalleryDialog.dismiss();
            }
            pop.dismiss();
            startTime = -1;
        }
    }
    /**
     * The parameter shadows the isShow field. this.isShow below sets the field to true, while the
     * check before starting the timer reads the parameter, which showShuffle passes as false.
     */
    private PopupWindow showPopWindows(final boolean isShow){
        if (flakeView == null){
            flakeView = new FlakeView(mContext);
        }

        LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = mLayoutInflater.inflate(R.layout.shuffle_drop_anim_layout, null);
        final LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        // addView throws if flakeView still has a parent, which is why the timeout path empties
        // container before dismissing.
        container.addView(flakeView);
        flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
        pop = new PopupWindow(view ,ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.shuffle_half_color));
        pop.setBackgroundDrawable(dw);
        // Together with focusable and the background drawable, this lets the popup take key events
        // and close when the user touches outside it.
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.showAtLocation(mShuffleBalloonLayout, Gravity.CENTER, 0, 0);
        this.isShow = true;
        startTime = new Date().getTime();

        // When no ad has arrived after the animation time, show the "no ads" dialog
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the popup is still showing after 9000 ms, no ad has arrived to close it
                    // through dismissPopWindows.
                    Thread.sleep(9000);
                    LockerApp.getInstance();
                    LockerApp.postRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pop.isShowing()) {
                                // Detaches flakeView so that a later showPopWindows can add it to
                                // a new container.
                                container.removeAllViews();
                                pop.dismiss();
                                startTime = -2;
                                // The dialog is built once per proxy and shown again on any later
                                // timeout.
                                if(mGalleryDialog == null){
                                    mGalleryDialog = new ConfirmDialogStyle6(mContext, true);
                                    mGalleryDialog.initCustomLayout(R.layout.dialog_confirm_style6_layout, R.id.confirm_dialog_style6_message);
                                    mGalleryDialog.setMessage1Text(R.string.shuffle_no_ads_title);
                                    mGalleryDialog.setOkText(R.string.shuffle_no_ads_btn);
                                    mGalleryDialog.setOnConfirmListener(new ConfirmDialogStyle6.OnConfirmListener() {
                                        @Override
                                        public void onConfirm(boolean state) {
                                            // Tears down the session much as dismissShuffle does,
                                            // but it finds the first ShuffleBalloonLayout under
                                            // the host instead of using the held reference.
                                            if (mShuffleBalloonLayout != null) {
                                                mShuffleBalloonLayout.stopBalloon();
                                            }
                                            if (mShuffleAdsLoader != null) {
                                                mShuffleAdsLoader.destroy();
                                            }
                                            ShuffleAdsProxy.this.isShow = false;
                                            if (null != mViewGroup) {
                                                View balloonLayout = null;
                                                int count = mViewGroup.getChildCount();
                                                for (int i = 0; i < count; i++) {
                                                    View childAt = mViewGroup.getChildAt(i);
                                                    if (childAt instanceof ShuffleBalloonLayout) {
                                                        balloonLayout = childAt;
                                                        break;
                                                    }
                                                }
                                                if (null != balloonLayout) {
                                                    mViewGroup.removeView(balloonLayout);
                                                }
                                            } else {
                                                return;
                                            }
                                        }
                                    });
                                }
                                mGalleryDialog.showDialog();
                            }
                        }
                    });


                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // Tests the parameter, not the field, so with showShuffle's false the timer always starts.
        if (!isShow) {
            thread.start();
        }
        return pop;
    }




    /**
     * Read by ShuffleAdsManager.onBackPressed to decide whether a back press should dismiss the
     * shuffle.
     */
    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

}
