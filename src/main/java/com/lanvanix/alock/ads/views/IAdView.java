/*
 * Declares the slots an ad layout exposes for filling in ad content. It also defines
 * TriggerWrapper, a view that turns any tap inside it into a click on a hidden child followed by
 * its own listeners.
 */
package com.lanvanix.alock.ads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public interface IAdView<T extends ImageView> {
    T getBannerView();
    T getIconView();
    TextView getTitleView();
    TextView getDescView();
    Button getButton();
    TriggerWrapper getTriggerWrapper();
    View getInfoButton();
    View getCloseButton();

    /**
     * Intercepts every touch, so its children never receive them and the wrapper itself handles
     * the click. Its fixed inner listener first clicks the zero-size mTriggerView, which ad SDKs
     * register for tracking, then notifies each added listener with the wrapper as the source.
     */
    class TriggerWrapper extends FrameLayout {
        private View mTriggerView;
        private List<OnClickListener> mOnClickListeners = new ArrayList<>();
        private OnClickListener mInnerListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTriggerView.performClick();
                for (OnClickListener listener : mOnClickListeners) {
                    listener.onClick(TriggerWrapper.this);
                }
            }
        };

        public TriggerWrapper(Context context) {
            this(context, null);
        }

        public TriggerWrapper(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TriggerWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            mTriggerView = new View(context);
            addView(mTriggerView, new ViewGroup.LayoutParams(0, 0));
            // Installed through super so that the override below cannot replace it.
            super.setOnClickListener(mInnerListener);
        }

        /**
         * Redirected to the listener list, so setting a listener adds it alongside the others
         * instead of replacing the inner one.
         */
        public void setOnClickListener(OnClickListener l) {
            addOnClickListener(l);
        }

        public void addOnClickListener(OnClickListener listener) {
            // Null listeners and listeners already in the list are ignored.
            if (listener != null && !mOnClickListeners.contains(listener)) {
                mOnClickListeners.add(listener);
            }
        }

        public void clearOnClickListeners() {
            mOnClickListeners.clear();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }

        public View getTriggerView() {
            return mTriggerView;
        }
    }
}
