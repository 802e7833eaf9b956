/*
 * Fake fingerprint-scan screen that hides itself on a quick tap-then-hold of the fingerprint area;
 * visibility and the mIsShow flag change together.
 */
package com.lanvanix.alock.locker.fake;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvanix.alock.R;

public class FingerPrintFakeLockerView extends AbstractFakeLockerView implements View.OnLongClickListener {
    private boolean mIsShow = false;
    private long mPressTime;
    /**
     * Milliseconds allowed between the last click and a long press for the hold to exit the fake.
     */
    private int mTimeSlop = 500;

    public FingerPrintFakeLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RelativeLayout fingerprintView = (RelativeLayout) findViewById(R.id.fingerprintview);
        fingerprintView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPressTime = System.currentTimeMillis();
            }
        });

        fingerprintView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Example: a click registered at t and a long press reported at t+300 give 300 <
                // 500, so the fake exits; at t+700 it stays. Returning false leaves the long press
                // unconsumed, so releasing the finger can also count as a click and reset
                // mPressTime.
                if (System.currentTimeMillis() - mPressTime < mTimeSlop) {
                    onExitFake();
                }
                return false;
            }
        });
  
    }

    @Override
    public void onShowFake(String packageName) {
        mIsShow = true;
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
    public boolean onLongClick(View v) {
        onExitFake();
        return false;
    }

 
}
