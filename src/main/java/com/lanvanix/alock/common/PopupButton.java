/*
 * Shows or hides a content child with an 80 ms scale animation pivoted at its top-right corner.
 * Tapping the content or the item inside it dismisses it, and an item tap also notifies an
 * optional listener. Visibility is the only state: show acts only from GONE and dismiss only from
 * VISIBLE. GONE is set in onAnimationEnd, so the content stays VISIBLE while it shrinks. toggle in
 * onFinishInflate flips whatever visibility the layout declared.
 */
package com.lanvanix.alock.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.lanvanix.alock.R;

public class PopupButton extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {
    private View mContent;
    private View mItemContent;
    /**
     * Pivot x 1.0 and y 0.0 relative to self mean the content grows out of and shrinks into its
     * top-right corner.
     */
    private Animation mAnimationIn = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    private Animation mAnimationOut = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    private OnPopupButtonItemClickListener mOnPopupButtonItemClickListener;

    public PopupButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mAnimationIn.setInterpolator(new AccelerateInterpolator());
        mAnimationIn.setDuration(80);

        mAnimationOut.setInterpolator(new AccelerateInterpolator());
        // Only the out animation needs a callback: GONE must wait for the shrink to finish, while
        // the in animation sets VISIBLE before starting.
        mAnimationOut.setAnimationListener(this);
        mAnimationOut.setDuration(80);
    }

    public void setListener(OnPopupButtonItemClickListener itemClickListener) {
        mOnPopupButtonItemClickListener = itemClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mContent = findViewById(R.id.popup_button_content);
        mContent.setOnClickListener(this);

        mItemContent = findViewById(R.id.popup_button_item_content);
        mItemContent.setOnClickListener(this);
        // Inverts the visibility given in the layout: visible content shrinks away, gone content
        // pops in, and INVISIBLE is left untouched.
        toggle();
    }

    public void onClick(View v) {
        // Both targets dismiss; the item also calls the listener, if one is set, right after the
        // shrink begins.
        switch (v.getId()) {
            case R.id.popup_button_content:
                dismiss();
                break;
            case R.id.popup_button_item_content:
                dismiss();
                if (mOnPopupButtonItemClickListener != null) {
                    mOnPopupButtonItemClickListener.onItemClick();
                }
                break;
            default:
                break;
        }

    }

    public void show() {
        // INVISIBLE or already visible content is left alone, so repeated calls do not restart the
        // grow animation.
        if (mContent.getVisibility() == View.GONE) {
            mContent.setVisibility(View.VISIBLE);
            mContent.startAnimation(mAnimationIn);
        }
    }

    public void dismiss() {
        int visibility = mContent.getVisibility();
        // Visibility stays VISIBLE until the shrink ends, so a second call within those 80 ms
        // restarts the out animation.
        if (visibility == View.VISIBLE) {
            mContent.startAnimation(mAnimationOut);
        }
    }

    public void toggle() {
        int visibility = mContent.getVisibility();
        if (visibility == View.VISIBLE) {
            mContent.startAnimation(mAnimationOut);
        } else if (visibility == View.GONE) {
            mContent.setVisibility(View.VISIBLE);
            mContent.startAnimation(mAnimationIn);
        }
    }


    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The check limits the switch to GONE to the end of the shrink.
        if (animation == mAnimationOut) {
            mContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public interface OnPopupButtonItemClickListener {
        void onItemClick();
    }
}
