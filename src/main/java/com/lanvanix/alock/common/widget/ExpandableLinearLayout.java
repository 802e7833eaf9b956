/*
 * A clickable LinearLayout that shrinks to its first showChildCount children and grows back to
 * full height. It does this by animating its LayoutParams height and drawing a rotating indicator
 * in extra right padding. After each addView, a one-time global layout listener records the full
 * height and the collapsed height. The collapsed height is applied when the view should start
 * collapsed. performClick switches between the two animations. setExpand sets the starting state
 * and must be called before that listener runs to affect the height.
 */
package com.lanvanix.alock.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.lanvanix.alock.R;

/**
 * view控件展开效果实现方法：
 * 1. 动态修改view的LayoutParams
 * 2. 平移view内容
 * 3. 动态增加或减少view中的item
 * <p>
 * 该效果采用第一种实现方法
 */
public class ExpandableLinearLayout extends LinearLayout {

    /**
     * mShowChildHeight is the collapsed height and mSelfHeight the full height; both are set by
     * the layout listener and used by the animations.
     */
    private int mShowChildHeight;
    private int mShowChildCount = 1;
    private int mSelfHeight;
    /**
     * The state that performClick reverses; it changes when an animation starts, not when it ends.
     */
    protected boolean mExpanded = true;

    private ValueAnimator mAnimator;
    private static final long DEFAULT_DURATION = 300L;

    protected Drawable mExpandIndicator;
    private ViewGroup.LayoutParams mLayoutParams;

    /**
     * The indicator angle in degrees: 180 when fully open and 0 when collapsed, with values in
     * between during an animation.
     */
    private int mIndicatorRotation = 180;

    // 是否默认展开
    private boolean mDefaultExpand = mExpanded;

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandableLinearLayout, defStyleAttr, 0);
        if (typedArray != null) {

            mExpandIndicator = typedArray.getDrawable(R.styleable.ExpandableLinearLayout_expandIndicator);
            if (mExpandIndicator != null) {
                mExpandIndicator.setBounds(0, 0, mExpandIndicator.getIntrinsicWidth(), mExpandIndicator.getIntrinsicHeight());
                // Space on the right is kept for the indicator so the children never draw under
                // it.
                super.setPadding(super.getPaddingLeft(), super.getPaddingTop(),
                        super.getPaddingRight() + mExpandIndicator.getIntrinsicWidth(),
                        super.getPaddingBottom());
            }

            mShowChildCount = typedArray.getInt(R.styleable.ExpandableLinearLayout_showChildCount, 1);

            typedArray.recycle();
        }

        setClickable(true);
    }

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (mExpandIndicator == null) {
            super.setPadding(left, top, right, bottom);
        } else {
            // The indicator width is added on top of any right padding a caller sets, and
            // getPaddingRight removes it again, so callers only deal with their own padding.
            super.setPadding(left, top, mExpandIndicator.getIntrinsicWidth() + right, bottom);
        }
    }

    @Override
    public int getPaddingRight() {
        if (mExpandIndicator == null) {
            return super.getPaddingRight();
        }
        return super.getPaddingRight() - mExpandIndicator.getIntrinsicWidth();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (mExpandIndicator != null) {
            int saveCount = canvas.save();
            // The indicator sits at the right edge, centred on the collapsed height; with a
            // collapsed height of 48 and an icon height of 24, it is drawn at y 12.
            canvas.translate(getWidth() - mExpandIndicator.getIntrinsicWidth(), (mShowChildHeight - mExpandIndicator.getIntrinsicHeight()) / 2);
            // The rotation turns the indicator about its own centre, so it flips in place.
            canvas.rotate(mIndicatorRotation, mExpandIndicator.getIntrinsicWidth() / 2, mExpandIndicator.getIntrinsicHeight() / 2);
            mExpandIndicator.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void addView(View child, int index, final ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Each added child registers its own listener, and each listener removes itself after its
        // first run.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        mSelfHeight = getHeight();

                        mShowChildHeight = 0;
                        int childCount = getChildCount();
                        // When the child count equals showChildCount, the collapsed height is the
                        // whole view, padding included. Otherwise it is the sum of the first N
                        // child heights; three children of 40 with N = 1 give 40.
                        if (childCount == mShowChildCount) {
                            mShowChildHeight = mSelfHeight;
                        } else if (childCount > 0) {
                            for (int i = 0; i < mShowChildCount && i < childCount; i++) {
                                mShowChildHeight += getChildAt(i).getHeight();
                            }
                        }
                        mLayoutParams = getLayoutParams();
                        // mSelfHeight has already stored the full height, so shrinking the view
                        // here does not lose it.
                        if (!mDefaultExpand) {
                            mLayoutParams.height = mShowChildHeight;
                            setLayoutParams(mLayoutParams);
                        }
                        // The listener-removal method was renamed in API 16, so older versions
                        // need the deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                    }
                });
    }

    public void doExpandAnimation() {
        doExpandAnimation(DEFAULT_DURATION);
    }

    public void doExpandAnimation(final long duration) {
        // With one child or less, or no extra height, there is nothing to animate; this check also
        // keeps the duration division from dividing by zero.
        if (getChildCount() <= 1 || mSelfHeight <= mShowChildHeight) {
            return;
        }
        mExpanded = true;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // The animation starts from the current height, so a reversal in the middle carries on
        // from where the view is.
        ValueAnimator animator = ValueAnimator.ofInt(getHeight(), mSelfHeight);
        mAnimator = animator;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mLayoutParams.height = (Integer) animator.getAnimatedValue();
                setLayoutParams(mLayoutParams);

                // The angle maps the height onto 0 to 180 degrees: with a collapsed height of 40
                // and a full height of 120, a height of 80 gives 40 × 180 / 80 = 90.
                mIndicatorRotation = (getHeight() - mShowChildHeight) * 180 / (mSelfHeight - mShowChildHeight);
            }
        });
        // The duration is scaled by the distance still to go: from 80 to 120 with a range of 80
        // takes 40 × 300 / 80 = 150 ms.
        animator.setDuration((mSelfHeight - getHeight()) * duration / (mSelfHeight - mShowChildHeight));
        animator.start();
    }

    public void reverseExpandAnimation() {
        reverseExpandAnimation(DEFAULT_DURATION);
    }

    public void reverseExpandAnimation(final long duration) {
        if (getChildCount() <= 1 || mSelfHeight <= mShowChildHeight) {
            return;
        }
        mExpanded = false;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofInt(getHeight(), mShowChildHeight);
        mAnimator = animator;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mLayoutParams.height = (Integer) animator.getAnimatedValue();
                setLayoutParams(mLayoutParams);
                mIndicatorRotation = (getHeight() - mShowChildHeight) * 180 / (mSelfHeight - mShowChildHeight);
            }
        });
        // The same scaling as for expanding: collapsing from 80 to 40 with a range of 80 takes 150
        // ms.
        animator.setDuration((getHeight() - mShowChildHeight) * duration / (mSelfHeight - mShowChildHeight));
        animator.start();
    }

    @Override
    public boolean performClick() {
        // The click listener runs first, and the toggle comes after it; the toggle reads
        // mExpanded, which the animations set.
        boolean ret = super.performClick();

        if (mExpanded) {
            reverseExpandAnimation();
        } else {
            doExpandAnimation();
        }

        return ret;
    }

    public void setExpand(boolean expand) {
        // This updates the flag read by the pending layout listener. It also sets the angle at
        // once, but it neither changes the height nor starts an animation.
        mDefaultExpand = expand;
        mExpanded = expand;
        if (expand) {
            mIndicatorRotation = 180;
        } else {
            mIndicatorRotation = 0;
        }
    }
}
