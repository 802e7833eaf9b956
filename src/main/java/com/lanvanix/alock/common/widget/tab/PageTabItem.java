/*
 * Single tab cell. It inflates main_tab_item into itself, holds an icon and a title, and shows
 * selection through alpha: fully opaque when current, 0.6 when not. setOffset blends between the
 * two during a swipe.
 */
package com.lanvanix.alock.common.widget.tab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.common.widget.LoaderImage;

/**
 * 分页用Tab Item
 */
public class PageTabItem extends LinearLayout {

    /**
     * Alpha of a fully unselected tab.
     */
    private static final float DEST_ALPHA = 0.6f;

    private LoaderImage mIcon;
    private TextView mTitle;

    public PageTabItem(Context context) {
        this(context, null);
    }

    public PageTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageTabItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.main_tab_item, this, true);
        mTitle = (TextView) findViewById(R.id.title);
        mIcon = (LoaderImage) findViewById(R.id.icon);
        mIcon.setClearWhenDetach(false);
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    /**
     * The default image is set before the URL load starts.
     */
    public void setIcon(String url, int drawableId) {
        mIcon.setDefaultImageBitmap(drawableId);
        mIcon.setImageURI(url, false);
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    public void setTitle(String resId) {
        mTitle.setText(resId);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    /**
     * Maps offset 0..1 to alpha 1.0..0.6 as 1 - 0.4 * offset, so 0.5 gives 0.8. Values outside
     * 0..1 are not clamped here.
     */
    public void setOffset(float offset) {
        setAlpha(1 - (1 - DEST_ALPHA) * offset);
    }

    public void setCurrent(boolean isCurrent) {
        if (isCurrent) {
            setOffset(0);
        } else {
            setOffset(1);
        }
    }
}
