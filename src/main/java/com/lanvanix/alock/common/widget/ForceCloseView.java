/*
 * Imitates a force-close dialog whose OK button responds to touches anywhere below the title band.
 * dispatchTouchEvent consumes every touch. A touch in the title band only resets the button
 * colour. Elsewhere, a press tints the button, a release without a drag calls performClick, and a
 * leftward drag beyond 140 px makes every later move event call the listener's settingFinished.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;

public class ForceCloseView extends LinearLayout {
    /**
     * Pixels the finger must travel leftwards from the press point before the touch counts as a
     * drag.
     */
    private static final int TOUCH_SLOP = 140;

    private SettingFinishListener mListener;
    private TextView mButton;
    private TextView mTitle;
    private int mLastMotionX;
    private int mLastMotionY;
    private boolean mIsMoved;

    public ForceCloseView(Context context) {
        super(context);
    }

    public ForceCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void initView() {
        mButton = (TextView) findViewById(R.id.widget_fake_force_close);
        mTitle = (TextView) findViewById(R.id.force_close_title);

        mButton.setText(R.string.ok);
        // setTitle puts the given title into the resource's format string through String.format.
        setTitle("AppLock");
        mTitle.setClickable(false);// must be called, because the title should
                                   // be disable.
    }

    public void setTitle(String title) {
        String originalString = getResources().getString(R.string.fake_force_close_button_title);
        String finalString = String.format(originalString, title);
        mTitle.setText(finalString);
    }

    public void setListener(SettingFinishListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // title is not clickable
        if (y < mTitle.getHeight()) {
            mButton.setBackgroundColor(getResources().getColor(R.color.fake_bottom_normal));
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    mButton.setBackgroundColor(getResources().getColor(R.color.bottom_panel_pressed));
                    mLastMotionX = x;
                    mLastMotionY = y;
                    mIsMoved = false;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    mButton.setBackgroundColor(getResources().getColor(R.color.fake_bottom_normal));
                    if (!mIsMoved) {
                        // A release after a drag does not click.
                        performClick();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (mIsMoved) {
                        // Once a drag is detected, each further move calls settingFinished, so it
                        // can fire many times during one drag. setListener must have been called
                        // before this point.
                        mListener.settingFinished();
                    } else if (mLastMotionX - x > TOUCH_SLOP) {
                        mIsMoved = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    public interface SettingFinishListener {
        public void settingFinished();
    }
}
