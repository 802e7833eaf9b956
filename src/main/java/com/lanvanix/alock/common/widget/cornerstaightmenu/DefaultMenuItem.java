/*
 * A corner menu item that holds one ImageView. The constructor calls setupView once the base item
 * is built. setImageResource forwards to mImageView, so it works only after setupView has assigned
 * that field.
 */
package com.lanvanix.alock.common.widget.cornerstaightmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Menu item showing a single image. Subclasses may supply their own view in setupView, as long
 * as mImageView is set there.
 */
public class DefaultMenuItem extends CornerStraightMenuItem {

    protected ImageView mImageView;

    public DefaultMenuItem(Context context, int id) {
        this(context, null, 0, id);
    }

    public DefaultMenuItem(Context context, AttributeSet attrs, int defStyle, int id) {
        super(context, attrs, defStyle, id);
        // setupView runs inside the constructor, so an override sees its own subclass's fields
        // before their initialisers have run.
        setupView(context, attrs, defStyle);
    }

    /**
     * Called from the constructor.
     */
    protected void setupView(Context context, AttributeSet attrs, int defStyle) {
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }
}
