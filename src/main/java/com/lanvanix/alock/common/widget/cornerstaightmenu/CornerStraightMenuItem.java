/*
 * A FrameLayout that runs a corner menu item's three animations and hides itself when it closes.
 * The open and close animations are set from outside before each use, while the click pulse is
 * built here once. Each start clears the current animation first, so a new call cuts off one that
 * is still running.
 */
package com.lanvanix.alock.common.widget.cornerstaightmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

/**
 * One item of a CornerStraightMenu. The item id given at construction is what the menu reports
 * on click; it is separate from the view id. The menu sets mOpenAnim and mCloseAnim before it
 * opens or closes, and mClickAnimListener before it plays the click animation.
 */
public class CornerStraightMenuItem extends FrameLayout {

    /**
     * This is set once and read directly by the menu when the item is tapped.
     */
    final int mItemId;

    protected Animation mOpenAnim;
    protected Animation mCloseAnim;
    protected Animation mClickAnim;
    protected Animation.AnimationListener mClickAnimListener;

    public CornerStraightMenuItem(Context context, int id) {
        this(context, null, id);
    }

    public CornerStraightMenuItem(Context context, AttributeSet attrs, int id) {
        this(context, attrs, 0, id);
    }

    public CornerStraightMenuItem(Context context, AttributeSet attrs, int defStyle, int id) {
        super(context, attrs, defStyle);
        mItemId = id;
        // A short pulse about the centre.
        mClickAnim = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The pulse grows to 1.2 in 120 ms, and the one reversed repeat brings it back. The
        // listener's end callback therefore fires after about 240 ms.
        mClickAnim.setDuration(120);
        mClickAnim.setRepeatCount(1);
        mClickAnim.setRepeatMode(Animation.REVERSE);
    }

    /**
     * Shows the item and plays mOpenAnim; does nothing until the menu has set it.
     */
    public void startOpenAnimation() {
        if (mOpenAnim == null) {
            return;
        }
        // Dropping the close listener means an earlier close cannot hide the item after it has
        // been opened again.
        if (mCloseAnim != null) {
            mCloseAnim.setAnimationListener(null);
        }
        setVisibility(View.VISIBLE);
        clearAnimation();
        startAnimation(mOpenAnim);
    }

    /**
     * Plays mCloseAnim; the item is hidden when it ends.
     */
    public void startCloseAnimation() {
        if (mCloseAnim == null) {
            return;
        }
        // A new listener is attached on every close; startOpenAnimation removes it again.
        mCloseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        clearAnimation();
        startAnimation(mCloseAnim);
    }

    /**
     * Plays mClickAnim with mClickAnimListener attached.
     */
    public void startClickAnimation() {
        // mClickAnimListener may be null, in which case the pulse plays with nothing to follow it.
        mClickAnim.setAnimationListener(mClickAnimListener);
        clearAnimation();
        startAnimation(mClickAnim);
    }
}
