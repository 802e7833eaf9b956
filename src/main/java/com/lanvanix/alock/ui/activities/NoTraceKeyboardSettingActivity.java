/*
 * Settings page that turns the no-trace keyboard option on and off and plays a guide animation
 * over a sample graphic password panel. A click on the check item flips the saved
 * "settings_notrace_keyboard" value, updates the check mark, uploads a statistic and adds or
 * removes the hide-trace advanced function. onCreate schedules the first guide run after 500 ms;
 * each run measures the panel's cells, adds a guide image to the check item's parent, moves it
 * across and then down, and its end listener posts the next run while mAnimationTimes is above
 * zero. The MessageManager service is bound from onStart to onStop.
 */
package com.lanvanix.alock.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvanix.alock.R;
import com.lanvanix.alock.account.AdvancedFuncManager;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.common.constant.LockerSetting;
import com.lanvanix.alock.common.widget.SettingsCheckItem;
import com.lanvanix.alock.ipcmessage.MessageManager;
import com.lanvanix.alock.locker.widget.LockerGraphicPasswordPanel;
import com.lanvanix.alock.statistics.StatisticsHelper;
import com.lanvanix.alock.ui.base.BaseActivity;

public class NoTraceKeyboardSettingActivity extends BaseActivity {

	private SettingsCheckItem           mCheckItem;
	private ViewStub                    mGraphicPasswordPanelViewStub;
	private LockerGraphicPasswordPanel  mLockerGraphicPasswordPanel;
	/**
	 * Guide path in window coordinates: start x and y from cell graphic1, end x from the left of
	 * graphic3, end y from the top of graphic9; zero until measured.
	 */
	private int                         mAnimationLeft;
	private int                         mAnimationTop;
	private int                         mAnimationRight;
	private int                         mAnimationBottom;
	/**
	 * Runs left after the current one. Starting at 2, the end listener posts again at 2 and at 1
	 * and stops at 0, so the guide plays three times.
	 */
	private int                         mAnimationTimes=2;

	    /**
	     * Created while the activity is constructed on the main thread, so runs posted here
	     * execute on the UI thread.
	     */
	    Handler mHandler = new Handler();
	    Runnable mAnimationStartRunnable = new Runnable() {
	        @Override
	        public void run() {
	            startAnimation();
	        }
	    };

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the back indicator and the check item use this listener; any other view throws.
			switch (v.getId()) {
				case R.id.actionbar_indicator:
					finish();
					break;
				case R.id.setting_item:
					toggleHideIcon();
					break;
				default:
					throw new IllegalArgumentException("unkown view: " + v);
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		MessageManager.getInstance().bindService(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MessageManager.getInstance().unbindService(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notrace_keyboard_setting);
		setupActionBar();
		setupContentView();
	        mHandler.postDelayed(mAnimationStartRunnable, 500); 
	}

	private void setupActionBar() {
		View actionbar = findViewById(com.lanvanix.alock.ui.R.id.action_bar);

		ImageView indicator = (ImageView) actionbar.findViewById(R.id.actionbar_indicator);
		indicator.setImageResource(R.drawable.actionbar_back);
		indicator.setOnClickListener(mOnClickListener);

		ImageView menu = (ImageView) actionbar.findViewById(R.id.actionbar_menu);
		menu.setVisibility(View.INVISIBLE);

		TextView title = (TextView) actionbar.findViewById(R.id.actionbar_title);
		title.setText(R.string.setting_no_trace_protection);
	}

	private void setupContentView() {
		mCheckItem = (SettingsCheckItem) findViewById(R.id.setting_item);
		mCheckItem.setOnClickListener(mOnClickListener);
		// The check mark starts from the in-memory flag in LockerSetting.
		mCheckItem.setChecked(LockerSetting.sIsNoTraceKeyboard);
		mGraphicPasswordPanelViewStub = (ViewStub)findViewById(R.id.view_stub_pwd_graphic_panel);
		// The panel field is null on this first call, so the stub is inflated once; after
		// inflation the panel is found by its own id, not the stub's.
		if (null == mLockerGraphicPasswordPanel) {
		    mGraphicPasswordPanelViewStub.inflate();
		    mLockerGraphicPasswordPanel
		            = (LockerGraphicPasswordPanel)findViewById(R.id.locker_pwd_graphic_panel);
		}
		mLockerGraphicPasswordPanel.setVisibility(View.VISIBLE);
	}

	private void toggleHideIcon() {
		// The current flag decides the direction; the check mark is set to the new value directly
		// rather than read back from the setting.
		if (!LockerSetting.sIsNoTraceKeyboard) {
			openNoTraceKeyboard();
			mCheckItem.setChecked(true);
			StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_open_untr_unlock");
			// Turning on from the primary account switches to account 3 and registers FUNCTION_HIDE_TRACE.
			// Turning off removes it whatever the account.
			if (LockerAccountManager.getInstance().isPrimaryAccount()) {
				LockerAccountManager.getInstance().setCurrentAccount(3, true);
				Toast.makeText(this, R.string.auto_change_to_general_tip, Toast.LENGTH_SHORT).show();
				AdvancedFuncManager.getInstance().addFunction(AdvancedFuncManager.FUNCTION_HIDE_TRACE);
			}
		} else {
			closeNoTraceKeyboard();
			mCheckItem.setChecked(false);
			StatisticsHelper.getInstance().uploadBehaviorStatistic("sb_close_untr_unlock");
            AdvancedFuncManager.getInstance().removeFunction(AdvancedFuncManager.FUNCTION_HIDE_TRACE);
		}
	}

	private void closeNoTraceKeyboard() {
		// Persists the option under its settings key; openNoTraceKeyboard stores true the same
		// way.
		LockerSetting.saveLockerSettings(
				"settings_notrace_keyboard",
				false
		);
	}

	private void openNoTraceKeyboard() {
		LockerSetting.saveLockerSettings(
				"settings_notrace_keyboard",
				true
		);
	}

    private void getAnimationCoordinate() {
        // One Rect is reused for the three cells; a cell that is not found leaves its coordinate
        // from the previous measurement.
        View number1 = mLockerGraphicPasswordPanel.findViewById(R.id.graphic1);
        View number3 = mLockerGraphicPasswordPanel.findViewById(R.id.graphic3);
        View number9 = mLockerGraphicPasswordPanel.findViewById(R.id.graphic9);
        Rect cellRect = new Rect();
        if (null != number1) {
            number1.getGlobalVisibleRect(cellRect);
            mAnimationLeft = cellRect.left;
            mAnimationTop = cellRect.top;
        }
        if (null != number3) {
            number3.getGlobalVisibleRect(cellRect);
            mAnimationRight = cellRect.left;
        }
        if (null != number9) {
            number9.getGlobalVisibleRect(cellRect);
            mAnimationBottom = cellRect.top;
        }
    }
 // 执行动画
    private void startAnimation() {
        getAnimationCoordinate();
        // The guide is added to the check item's parent, which must be a RelativeLayout for this
        // cast.
        RelativeLayout animationLayout =
                (RelativeLayout)mCheckItem.getParent();

        final ImageView guideView = new ImageView(this);
        guideView.setImageResource(R.drawable.icon_theme_preview_guide);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The top margin places the guide at the first cell's row before x and y are animated.
        lp.setMargins(0, mAnimationTop, 0, 0);
        animationLayout.addView(guideView, lp);

        int time = 1000;
        // Horizontal move from the first cell to the third; the vertical move has one value, so it
        // starts from the view's current y and ends at the top of graphic9, and it plays only
        // after the horizontal one.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(guideView, "x",
                mAnimationLeft, mAnimationRight);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(guideView, "y",
                mAnimationBottom);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());

        animSet.play(anim1);
        animSet.play(anim2).after(anim1);
        // The duration is applied to each child, so one run takes about two seconds.
        animSet.setDuration(time);
        animSet.start();
        // The listener is added after start but before the set can finish, so its end callback
        // still fires.
        animSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Each run adds its own guide view; a finished one is only hidden.
                guideView.setVisibility(View.GONE);
                if (mAnimationTimes > 0) {
                    mHandler.post(mAnimationStartRunnable);
                }
                mAnimationTimes--;
            }
        });
    }
}
