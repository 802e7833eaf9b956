/*
 * Charge-screen activity that binds PowerSavingViewDataHub values to its views and listens on the
 * charge library's global event bus for refresh, ad and call events. When started on a screen-on
 * launch with a non-zero mode, it also plays an acceleration fade. Launch extras are read in
 * handleIntent on create and on each new intent, and onResume then consumes the pending flag so
 * the fade runs once per launch. The bus registration and home key monitor set up in onCreate are
 * released in onDestroy, and the ad slot is filled either at once or when the load event arrives.
 */
package com.lanvanix.chargelockerlibrary.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvanix.chargelockerlibrary.QBatteryManager;
import com.lanvanix.chargelockerlibrary.R;
import com.lanvanix.chargelockerlibrary.event.NormalAdLoadCompleteEvent;
import com.lanvanix.chargelockerlibrary.event.PowerAccelAnimOverEvent;
import com.lanvanix.chargelockerlibrary.event.PowerActivityDataChangedEvent;
import com.lanvanix.chargelockerlibrary.event.PowerPhoneRingingEvent;
import com.lanvanix.chargelockerlibrary.eventbus.event.ChargeLockerAdLoadEvent;
import com.lanvanix.chargelockerlibrary.eventbus.event.OnBatteryPluggedChangedEvent;
import com.lanvanix.chargelockerlibrary.eventbus.event.OnBatteryPowerChangedEvent;
import com.lanvanix.chargelockerlibrary.presenter.PowerSavingManager;
import com.lanvanix.chargelockerlibrary.presenter.PowerSavingViewDataHub;
import com.lanvanix.chargelockerlibrary.utils.HomeKeyMonitor;
import com.lanvanix.chargelockerlibrary.utils.OnHomeKeyListener;

/**
 * 充电锁屏界面
 *
 * Shown over the lock screen while charging: date, time, battery level, time to full (or time
 * left when unplugged), the charge stage and an ad slot. All values come from
 * PowerSavingViewDataHub and are refreshed on its minute tick and on battery changes. A
 * horizontal swipe, the home key or an incoming call closes it; the menu button turns the charge
 * screen off.
 */
public class PowerSavingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extras keys, read back in handleIntent, which falls back to MODE_NO_ACCEL and false when
     * they are absent.
     */
    private static final String EXTRA_ACCEL_MODE = "extra_accel_mode";
    private static final String EXTRA_SCREEN_ON = "extra_screen_on";

    /**
     * Modes PowerSavingManager passes: 0 no acceleration, 1 screen on again within five minutes,
     * 2 screen on after five minutes or more.
     */
    public static final int MODE_NO_ACCEL = 0;
    public static final int MODE_ACCEL_SHORT = 1;
    public static final int MODE_ACCEL_LONG = 2;

    /**
     * Fade durations in milliseconds: MODE_ACCEL_LONG gets 2000, any other mode 1000.
     */
    private static final long ACCEL_ANIM_SHORT = 1000;
    private static final long ACCEL_ANIM_LONG = 2000;

    private PowerSavingViewDataHub mDataHub;
    private HomeKeyMonitor mHomeKeyMonitor;
    private GestureDetector mGestureDetector;

    /**
     * mMode and mScreenOn are overwritten by each launch intent; mAccelPending is set there and
     * cleared by onResume when the fade starts.
     */
    private int mMode;
    private boolean mScreenOn;
    private boolean mAccelPending;

    private TextView mTimeText;
    private TextView mDateText;
    private TextView mPercentText;
    private ProgressBar mPowerProgress;
    private TextView mInstructionText;
    private TextView mAccelResultText;
    /**
     * Stage labels indexed by the data hub's process mode: 0 speed, 1 continuous, 2 trickle; any
     * other value leaves all three unselected.
     */
    private TextView[] mStageTexts;
    private FrameLayout mAdContainer;
    private View mMenuButton;

    /**
     * Started from an application context, so a new task is needed.
     */
    public static Intent getStartIntent(Context context, int mode, boolean screenOn) {
        Intent intent = new Intent(context, PowerSavingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(EXTRA_ACCEL_MODE, mode);
        intent.putExtra(EXTRA_SCREEN_ON, screenOn);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown above the keyguard, since it is started while the screen is off or just turned on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.power_saving_layout);

        mTimeText = (TextView) findViewById(R.id.power_saving_time);
        mDateText = (TextView) findViewById(R.id.power_saving_date);
        mPercentText = (TextView) findViewById(R.id.power_saving_percent);
        mPowerProgress = (ProgressBar) findViewById(R.id.power_saving_progress);
        mInstructionText = (TextView) findViewById(R.id.power_saving_instruction);
        mAccelResultText = (TextView) findViewById(R.id.power_saving_accel_result);
        mStageTexts = new TextView[]{
                (TextView) findViewById(R.id.power_saving_stage_speed),
                (TextView) findViewById(R.id.power_saving_stage_continuous),
                (TextView) findViewById(R.id.power_saving_stage_trickle)};
        mAdContainer = (FrameLayout) findViewById(R.id.power_saving_ad_container);
        mMenuButton = findViewById(R.id.power_saving_menu);
        mMenuButton.setOnClickListener(this);
        // Max 100, so the percent from getPowerRate maps straight onto the bar; 73 fills it to
        // 73%.
        mPowerProgress.setMax(100);

        mDataHub = PowerSavingViewDataHub.getInstance(getApplicationContext());
        // Registered before the ad request below, so a NormalAdLoadCompleteEvent posted in reply
        // is received; unregistered in onDestroy.
        QBatteryManager.getGlobalEventBus().register(this);

        // Home and recents close the screen; the lock key is ignored, so the screen stays in place
        // when the device locks.
        mHomeKeyMonitor = new HomeKeyMonitor(this, new OnHomeKeyListener() {
            @Override
            public void onHome() {
                finish();
            }

            @Override
            public void onRecentApps() {
                finish();
            }

            @Override
            public void onLock() {
            }
        });

        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A mostly horizontal fling unlocks.
                if (Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 1000) {
                    finish();
                    return true;
                }
                return false;
            }
        });

        // handleIntent runs before onResume, so the pending fade is already decided when onResume
        // checks it.
        handleIntent(getIntent());
        refreshViews();

        // An ad already handed over is shown now; otherwise one is requested and shown when
        // NormalAdLoadCompleteEvent arrives.
        if (QBatteryManager.getInstance().isAdsReady()) {
            showAds();
        } else {
            QBatteryManager.postEvent(new ChargeLockerAdLoadEvent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest launch, and handleIntent resets the
        // mode, so a new screen-on launch with mode 1 or 2 plays the fade again in the onResume
        // that follows.
        setIntent(intent);
        handleIntent(intent);
        refreshViews();
    }

    private void handleIntent(Intent intent) {
        mMode = intent.getIntExtra(EXTRA_ACCEL_MODE, MODE_NO_ACCEL);
        mScreenOn = intent.getBooleanExtra(EXTRA_SCREEN_ON, false);
        // The fade is pending only on a screen-on launch with a non-zero mode; mode 2 with
        // screenOn false, for example, leaves it off and hides the result text.
        mAccelPending = mScreenOn && mMode != MODE_NO_ACCEL;
        if (!mAccelPending) {
            // INVISIBLE keeps the text's space in the layout, so the other views do not shift.
            mAccelResultText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshViews();
        if (mAccelPending) {
            // Cleared before the fade starts, so a later resume without a new launch intent does
            // not replay it.
            mAccelPending = false;
            startAccelAnim();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QBatteryManager.getGlobalEventBus().unregister(this);
        mHomeKeyMonitor.unregisterReceiver();
        // The ad view is detached from the container so it is no longer held by this window's
        // views.
        mAdContainer.removeAllViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch before the child views; a fling it consumes is not passed
        // down, and any other touch is dispatched as usual.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the acceleration result, fading it in over a time that depends on the mode.
     */
    private void startAccelAnim() {
        mAccelResultText.setText(mDataHub.getAccelResultInstruction());
        mAccelResultText.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(mMode == MODE_ACCEL_LONG ? ACCEL_ANIM_LONG : ACCEL_ANIM_SHORT);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the fade is announced on the bus for listeners elsewhere in the
                // library.
                QBatteryManager.postEvent(new PowerAccelAnimOverEvent());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAccelResultText.startAnimation(animation);
    }

    private void refreshViews() {
        mTimeText.setText(mDataHub.getTime());
        mDateText.setText(mDataHub.getDate());
        int power = mDataHub.getPowerRate();
        mPercentText.setText(power + "%");
        mPowerProgress.setProgress(power);
        if (QBatteryManager.getInstance().isPlugged()) {
            mInstructionText.setText(mDataHub.getPowerInstruction());
        } else {
            mInstructionText.setText(mDataHub.getAvaliablePowerInstruction());
        }
        // Stage 1, for example, selects and colors only the continuous label; the other two get
        // the normal color.
        int stage = mDataHub.getPowerProcessMode();
        for (int i = 0; i < mStageTexts.length; i++) {
            boolean active = (i == stage);
            mStageTexts[i].setSelected(active);
            mStageTexts[i].setTextColor(getResources().getColor(active
                    ? R.color.power_saving_stage_active : R.color.power_saving_stage_normal));
        }
    }

    /**
     * Takes the ad handed over through QBatteryManager when it is a View; once shown it is
     * released, so each ad is shown once.
     */
    private void showAds() {
        Object ads = QBatteryManager.getInstance().getAds();
        if (ads instanceof View) {
            View adView = (View) ads;
            // An ad view may still be attached to an earlier container, and addView throws
            // IllegalStateException for a view that already has a parent, so it is detached first.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            mAdContainer.removeAllViews();
            mAdContainer.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            mAdContainer.setVisibility(View.VISIBLE);
            // Reached only for a View; a non-View object leaves the ready flag as it was.
            QBatteryManager.getInstance().setAdsReady(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mMenuButton) {
            // Cancel only dismisses the dialog; OK turns the charge screen off through
            // PowerSavingManager and then closes this activity.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.power_saving_close_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PowerSavingManager.getInstance().closeChargeScreenLock();
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Handlers named onEventMainThread are delivered on the main thread by the event bus, so they
     * can touch views directly.
     */
    public void onEventMainThread(PowerActivityDataChangedEvent event) {
        refreshViews();
    }

    public void onEventMainThread(OnBatteryPowerChangedEvent event) {
        refreshViews();
    }

    public void onEventMainThread(OnBatteryPluggedChangedEvent event) {
        refreshViews();
    }

    /**
     * An incoming call closes the screen at once, with no dialog.
     */
    public void onEventMainThread(PowerPhoneRingingEvent event) {
        finish();
    }

    /**
     * Reached when the ad requested in onCreate has loaded; showAds ignores a result that is not a
     * View.
     */
    public void onEventMainThread(NormalAdLoadCompleteEvent event) {
        showAds();
    }
}
