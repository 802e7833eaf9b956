/*
 * FrameLayout row base that stores its checked state and list position. setPosition has to be
 * called when the row is bound so that listeners get the right index, and each setChecked variant
 * forwards to one of the two listener methods.
 */
package com.lanvanix.alock.ui.mainlist;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base row of the lock lists: holds the checked state and the row position, and reports each
 * setChecked call to its listener with that position.
 */
public class BaseMainListItem extends FrameLayout {

    protected boolean mChecked;
    /**
     * Stays 0 until setPosition is called, so a row that was never bound reports position 0.
     */
    private int mPosition;
    private OnItemCheckStateChangeListener mOnItemCheckStateChangeListener;

    public BaseMainListItem(Context context) {
        super(context);
    }

    public void setChecked(boolean checked) {
        // The callback fires on every call, even when checked has not changed, and only when a
        // listener is set.
        mChecked = checked;
        if (mOnItemCheckStateChangeListener != null) {
            mOnItemCheckStateChangeListener.onStateChange(mPosition, checked);
        }
    }

    /**
     * Like setChecked(boolean), but reports through the three-argument callback and passes
     * needCallback on to it.
     */
    public void setChecked(boolean checked, boolean needCallback) {
        mChecked = checked;
        if (mOnItemCheckStateChangeListener != null) {
            mOnItemCheckStateChangeListener.onStateChange(mPosition, checked, needCallback);
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setOnCheckStateChangeListener(OnItemCheckStateChangeListener listener) {
        mOnItemCheckStateChangeListener = listener;
    }

    public interface OnItemCheckStateChangeListener {
        void onStateChange(int position, boolean checked);

        void onStateChange(int position, boolean checked, boolean needCallback);
    }
}
