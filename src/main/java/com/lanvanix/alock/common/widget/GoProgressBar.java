/*
 * ProgressBar subclass that adds no behaviour; its two-argument constructor lets it be inflated
 * from layout XML.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate progress shown while a web page loads (ThemeWebView).
 */
public class GoProgressBar extends ProgressBar {

    public GoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
