/*
 * Number-password panel that joins a prompt text, a four-dot length indicator and the keypad, with
 * the keypad as its proxy target. It wraps the external change listener so each password change
 * first passes a length check. Input of up to LOCKER_NUMBER_MAX_LENGTH characters enables the
 * panel, updates the dots and is passed on; longer input disables the panel and is not passed on.
 * Resets can wait 300 ms, then slide the dots away and back. Errors paint all dots with the error
 * icon and, if the theme asks for it, shake them.
 */
package com.lanvanix.alock.locker.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.locker.ILockerChangeListener;
import com.lanvanix.alock.locker.ILockerListener;
import com.lanvanix.alock.theme.ThemeManager;

public class LockerNumberPasswordPanel extends ILockerListener.LockerLinearProxyListener {
    public static final int LOCKER_NUMBER_MAX_LENGTH = 4;
    private TextView mPromptTextView;

    private LockerNumberPasswordSelector mPasswordSelector;
    private LockerNumberPassword mLockerNumberPassword;
    /**
     * Holds a prompt requested before inflation so onFinishInflate can show it; 0 means none.
     */
    private int mPromptRes = 0;
    public LockerNumberPasswordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPromptTextView = (TextView) findViewById(R.id.locker_number_pwd_prompt);
        mPasswordSelector = (LockerNumberPasswordSelector) findViewById(R.id.locker_number_pwd_selector);

        mLockerNumberPassword = (LockerNumberPassword) findViewById(R.id.locker_number_content);
        setProxy(mLockerNumberPassword);

        if (mPromptRes != 0) {
            showPrompt(mPromptRes);
        }
    }

    @Override
    public void reset(boolean isShowAnim) {
        if (isShowAnim) {
            LockerApp.postUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    reset(false);
                }
            }, 300);
        } else {
            super.reset(isShowAnim);
            mPasswordSelector.showAnimation();
            // Clears the dots at once; the slide-out's end clears them again.
            mPasswordSelector.refreshPwdLength(0);
        }
    }

    @Override
    public void showPrompt(int res) {
        super.showPrompt(res);
        if (mPromptTextView != null) {
            mPromptTextView.setVisibility(View.VISIBLE);
            mPromptTextView.setText(res);
        } else {
            // The text view is not found yet, so the resource is kept for onFinishInflate.
            mPromptRes =res;
        }
    }

    @Override
    public void dismissPrompt() {
        // Expects inflation to have run, since mPromptTextView is used without a check.
        super.dismissPrompt();
        mPromptTextView.setVisibility(View.GONE);
    }

    @Override
    public void showPwdError() {
        super.showPwdError();
        mPasswordSelector.showError();
        if (ThemeManager.getInstance().getThemeIconLoader().hasNumberCellPwdErrorAnim()){
            // Shake as four chained 80 ms steps, each starting after the one before: 0 to -14, to
            // 10, to -14, back to 0 pixels, 320 ms in all.
            ObjectAnimator translationXAnimator1 = ObjectAnimator.ofFloat(mPasswordSelector, "translationX", 0, -14);
            translationXAnimator1.setDuration(80);
            ObjectAnimator translationXAnimator2 = ObjectAnimator.ofFloat(mPasswordSelector, "translationX", -14, 10);
            translationXAnimator2.setDuration(80);
            ObjectAnimator translationXAnimator3 = ObjectAnimator.ofFloat(mPasswordSelector, "translationX", 10, -14);
            translationXAnimator3.setDuration(80);
            ObjectAnimator translationXAnimator4 = ObjectAnimator.ofFloat(mPasswordSelector, "translationX", -14, 0);
            translationXAnimator4.setDuration(80);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(translationXAnimator2).after(translationXAnimator1);
            animatorSet.play(translationXAnimator3).after(translationXAnimator2);
            animatorSet.play(translationXAnimator4).after(translationXAnimator3);
            animatorSet.start();
        }
    }

    @Override
    public void prepareAnimation() {
        super.prepareAnimation();
        // The selector's distance depends on its measured width, so it is only taken while the
        // panel is visible.
        if (getVisibility() == VISIBLE) {
            mPasswordSelector.prepareAnimation();
        }
    }

    @Override
    public void setOnLockerChangeListener(ILockerChangeListener lockerChangeListener) {
        mLockerNumberPassword.setOnLockerChangeListener(new ILockerChangeListener.LockerChangeProxyListener(lockerChangeListener) {
            @Override
            public void onNumberPasswordChange(String pwd) {
                // With a maximum of 4, a pwd of "1234" enables the panel, shows four checked dots
                // and is passed on. "12345" only disables the panel.
                if (LOCKER_NUMBER_MAX_LENGTH >= pwd.length()) {
                    LockerNumberPasswordPanel.this.setEnable(true);
                    mPasswordSelector.refreshPwdLength(pwd.length());
                    super.onNumberPasswordChange(pwd);
                } else {
                    LockerNumberPasswordPanel.this.setEnable(false);
                }
            }
        });
    }
}
