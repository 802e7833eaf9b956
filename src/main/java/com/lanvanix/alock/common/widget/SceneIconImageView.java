/*
 * An ImageView with a checked flag that both feeds the checked drawable state and, while set,
 * paints a badge over its bottom right corner. setChecked refreshes the drawable state and
 * redraws, so a state-list image or background follows the flag. onDraw paints the badge after the
 * image so it sits on top.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvanix.alock.R;

/**
 * Scene icon of the quick-scene menu. Checked marks the current scene: the view takes the
 * checked drawable state and draws the "current" badge at its bottom right corner.
 */
public class SceneIconImageView extends ImageView {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;
    private Drawable mCurrentBadge;

    public SceneIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
            invalidate();
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for so that mergeDrawableStates has room to add state_checked to
        // the array the parent built.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mChecked) {
            if (mCurrentBadge == null) {
                // The badge is loaded on the first checked draw and then reused; it is never
                // loaded while the view stays unchecked.
                mCurrentBadge = getResources().getDrawable(R.drawable.more_scene_current_icon);
            }
            int w = mCurrentBadge.getIntrinsicWidth();
            int h = mCurrentBadge.getIntrinsicHeight();
            // The badge keeps its intrinsic size and its bounds are set again on every draw, so a
            // resize moves it. For example, a 24x24 badge in a 96x96 view covers 72..96 on both
            // axes.
            mCurrentBadge.setBounds(getWidth() - w, getHeight() - h, getWidth(), getHeight());
            mCurrentBadge.draw(canvas);
        }
    }
}
