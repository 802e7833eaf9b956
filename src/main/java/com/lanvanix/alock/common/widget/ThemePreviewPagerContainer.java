/*
 * Passes touch events that reach this FrameLayout on to its first child when that child is a
 * ViewPager. Touches the pager does not receive directly can still move it. In any other case the
 * usual FrameLayout handling applies.
 */
package com.lanvanix.alock.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 锁屏主题预览界面内存多页显示控件
 */
public class ThemePreviewPagerContainer extends FrameLayout {


    public ThemePreviewPagerContainer(Context context) {
        super(context);
    }

    public ThemePreviewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemePreviewPagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemePreviewPagerContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 将容器上的触摸事件转交给内部的ViewPager
        if (ViewPager.class.isInstance(getChildAt(0))) {
            // The pager's return value decides whether the event counts as consumed. isInstance is
            // false for null, so a container with no children falls through to the superclass.
            return getChildAt(0).onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

}
