/*
 * Grid cell that inflates the photo grid item layout into itself and mirrors a checked flag onto
 * its checkbox image; each setter touches the image only when its value actually changes.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvanix.alock.R;

public class MediaViewGridItem extends FrameLayout implements Checkable {
    /**
     * Merged into the image's drawable state when checked; passing null instead clears the checked
     * look again.
     */
    private static final int[] CHECK_STATE_SET = { android.R.attr.state_checked };

    private boolean mChecked;
    private ImageView mCheckImage;

    private boolean mInEditMode;

    public MediaViewGridItem(Context context) {
        this(context, null);
    }

    public MediaViewGridItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaViewGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.photo_grid_item, this, true);
        mCheckImage = (ImageView) findViewById(R.id.checkbox);
        // Children cannot take focus, so focus stays on the cell itself.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            mCheckImage.setImageState(mChecked ? CHECK_STATE_SET : null, true);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    public void setInEditMode(boolean inEditMode) {
        if (mInEditMode != inEditMode) {
            mInEditMode = inEditMode;
            // INVISIBLE keeps the checkbox's space, so the cell does not shift when edit mode
            // toggles; since the field starts false, a first call with false leaves the layout's
            // own visibility in place.
            mCheckImage.setVisibility(mInEditMode ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
