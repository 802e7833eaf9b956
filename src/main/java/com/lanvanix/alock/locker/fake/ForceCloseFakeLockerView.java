/*
 * Fake force-close screen built around a ForceCloseView. Tapping the dialog closes the locker
 * through the parent, and the view's settingFinished callback exits the fake and hides this
 * screen. onShowFake puts the locked package name into the dialog title.
 */
package com.lanvanix.alock.locker.fake;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.ForceCloseView;

public class ForceCloseFakeLockerView extends AbstractFakeLockerView implements View.OnClickListener,View.OnLongClickListener,ForceCloseView.SettingFinishListener {
    private boolean mIsShow = false;
    private ForceCloseView mForceClose;
    private LinearLayout mLinearLay;

    public ForceCloseFakeLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 强关View
        mLinearLay = (LinearLayout) findViewById(R.id.fake_fc_layout);
        // Inflated with no root, so its size comes only from the params built below and the view
        // is added by hand.
        mForceClose = (ForceCloseView) LayoutInflater.from(getContext()).inflate(R.layout.widget_fake_force_close, null);
        mForceClose.setListener(this);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Width is 90% of the display width, truncated: 1080 px gives 972; the height wraps its
        // content.
        LayoutParams forceCloseLayP = new LayoutParams((int) (width * 0.9), LayoutParams.WRAP_CONTENT);
        forceCloseLayP.gravity = Gravity.CENTER;
        mForceClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the dialog calls closeLocker, which does nothing until
                // setParent has run.
                closeLocker();
            }
        });
        mLinearLay.addView(mForceClose, forceCloseLayP);
    }

    @Override
    public void onShowFake(String packageName) {
        mIsShow = true;
        mForceClose.setTitle(packageName);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onExitFake() {
        mIsShow = false;
        setVisibility(View.GONE);

    }

    @Override
    public boolean isShowFake() {
        return mIsShow;
    }

    @Override
    public void onClick(View v) {
        closeLocker();
    }

    @Override
    public boolean onLongClick(View v) {
        onExitFake();
        return false;
    }

    @Override
    public void settingFinished() {
        onExitFake();
    }
}
