/*
 * ViewPager subclass that adds no behaviour; its two-argument constructor lets it be inflated from
 * layout XML.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager used for the VIP screen's auto-advancing banner.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
