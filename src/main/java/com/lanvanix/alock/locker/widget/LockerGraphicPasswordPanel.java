/*
 * Wraps the pattern view with a prompt text and a back button. onFinishInflate registers the
 * pattern view as this panel's proxy, and change listeners reach the pattern view in wrapped form.
 */
package com.lanvanix.alock.locker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.locker.ILockerChangeListener;
import com.lanvanix.alock.locker.ILockerListener;
import com.lanvanix.alock.theme.ThemeManager;

public class LockerGraphicPasswordPanel extends ILockerListener.LockerLinearProxyListener implements LockerNumberPasswordCell.OnNumberClickListener {
    private LockerGraphicPassword mLockerGraphicPassword;
    private TextView mPromptTextView;

    public LockerGraphicPasswordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLockerGraphicPassword = (LockerGraphicPassword) findViewById(R.id.locker_pwd_graphic);
        setProxy(mLockerGraphicPassword);
        mPromptTextView = (TextView) findViewById(R.id.locker_graphic_pwd_prompt);
        mCellBack = (LockerNumberPasswordCell) findViewById(R.id.graphic_back);
        // The back button reuses the number-cell widget with theme icons and a position of -1.
        // This panel, which implements the click callback, is passed as the first argument.
        mCellBack.setRes(this, ThemeManager.getInstance().getThemeIconLoader().getGraphicBackFgIcon(), ThemeManager.getInstance().getThemeIconLoader().getGraphicBackBgIcon(), ThemeManager.getInstance().getThemeIconLoader().getGraphicBackBgPressIcon(), -1, ThemeManager.getInstance().getThemeIconLoader().hasGraphicBackBtnPressAnim());

    }

    private LockerNumberPasswordCell mCellBack;

    @Override
    public void setOnLockerChangeListener(ILockerChangeListener listener) {
        super.setOnLockerChangeListener(listener);
        // The pattern view receives the listener wrapped in a LockerChangeProxyListener, while the
        // parent call stores the original for this panel.
        mLockerGraphicPassword.setOnLockerChangeListener(new ILockerChangeListener.LockerChangeProxyListener(listener));
    }


    @Override
    public void showPrompt(int res) {
        // The null check covers a layout that lacks the prompt view.
        if (mPromptTextView != null) {
            mPromptTextView.setVisibility(VISIBLE);
            mPromptTextView.setText(res);
        }

    }

    @Override
    public void dismissPrompt() {
        super.dismissPrompt();
        if (mPromptTextView != null) {
            mPromptTextView.setVisibility(GONE);
        }
    }

    @Override
    public void onCLick(int position) {
        // The back press reaches the listener 500 ms after the click, and only if a listener is
        // set at that moment. The position argument is ignored.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLockerChangeListener != null) {
                    mLockerChangeListener.onBackPress(true);
                }
            }
        },500);
    }
}
