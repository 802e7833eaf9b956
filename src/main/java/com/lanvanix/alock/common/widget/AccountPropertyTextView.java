/*
 * Draws an optional check icon in the left padding of a TextView, level with the first line of
 * text. The constructor reads the icon and four icon paddings from styled attributes. It then
 * widens the real left padding by the icon's left padding, width and right padding. getPaddingLeft
 * subtracts that amount again, so callers see only the base padding. onDraw paints the icon before
 * the text, and onMeasure makes the view taller when the padded icon is taller than the text.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanvanix.alock.R;

public class AccountPropertyTextView extends TextView {

    private Drawable mCheckDrawable;

    private int mCheckIconPaddingLeft;
    private int mCheckIconPaddingTop;
    private int mCheckIconPaddingRight;
    private int mCheckIconPaddingBottom;

    public AccountPropertyTextView(Context context) {
        this(context, null);
    }

    public AccountPropertyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.accountPropertyTextView);
    }

    public AccountPropertyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AccountPropertyTextView, defStyleAttr, 0);

        if (typedArray != null) {
            mCheckDrawable = typedArray.getDrawable(R.styleable.AccountPropertyTextView_checkDrawable);
            if (mCheckDrawable != null) {
                // The bounds are fixed at the icon's intrinsic size here, so onDraw only has to
                // translate the canvas before drawing.
                mCheckDrawable.setBounds(0, 0, mCheckDrawable.getIntrinsicWidth(),
                        mCheckDrawable.getIntrinsicHeight());
            }
            mCheckIconPaddingLeft = typedArray.getDimensionPixelSize(R.styleable.AccountPropertyTextView_checkPaddingLeft, 0);
            mCheckIconPaddingTop = typedArray.getDimensionPixelSize(R.styleable.AccountPropertyTextView_checkPaddingTop, 0);
            mCheckIconPaddingRight = typedArray.getDimensionPixelSize(R.styleable.AccountPropertyTextView_checkPaddingRight, 0);
            mCheckIconPaddingBottom = typedArray.getDimensionPixelSize(R.styleable.AccountPropertyTextView_checkPaddingBottom, 0);

            if (mCheckDrawable != null) {
                // Example: a base padding of 8, icon paddings of 4 and 4 and an icon width of 24
                // give a real left padding of 40, so the text starts after the icon.
                super.setPadding(super.getPaddingLeft() + mCheckIconPaddingLeft + mCheckDrawable.getIntrinsicWidth() + mCheckIconPaddingRight,
                        super.getPaddingTop(), super.getPaddingRight(),
                        super.getPaddingBottom());
            }

            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mCheckDrawable != null) {
            // The height is only raised when the spec is not EXACTLY; a fixed height is kept even
            // when the icon needs more.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                int drawableStateHeight = mCheckIconPaddingBottom + mCheckIconPaddingTop + mCheckDrawable.getIntrinsicHeight();
                if (drawableStateHeight > getMeasuredHeight()) {
                    setMeasuredDimension(getMeasuredWidth(), drawableStateHeight);
                }
            }
        }
    }

    @Override
    public int getPaddingLeft() {
        if (mCheckDrawable == null) {
            return super.getPaddingLeft();
        }
        // This reverses the widening done in the constructor: 40 - 4 - 24 - 4 gives back the base
        // padding of 8.
        return super.getPaddingLeft() - mCheckIconPaddingLeft - mCheckDrawable.getIntrinsicWidth() - mCheckIconPaddingRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int scrollX = getScrollX();
        int scrollY = getScrollY();

        if (mCheckDrawable != null) {
            int saveCount = canvas.save();
            // The scroll offset is added back so the icon stays in place while the text scrolls.
            // The y offset centres the icon on one line height and then adds the top padding; a
            // 30px line and a 20px icon give 5 plus the top padding.
            canvas.translate(getPaddingLeft() + scrollX + mCheckIconPaddingLeft, mCheckIconPaddingTop + scrollY + ((getLineHeight() - mCheckDrawable.getIntrinsicHeight()) / 2));
            mCheckDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }

        super.onDraw(canvas);
    }

    public void setCheckIconRes(int resId) {
        // The base padding is read before the drawable is replaced, so the override subtracts the
        // old icon's width; the padding is then rebuilt around the new icon.
        int paddingLeft = getPaddingLeft();
        mCheckDrawable = getResources().getDrawable(resId);
        mCheckDrawable.setBounds(0, 0, mCheckDrawable.getIntrinsicWidth(),
                mCheckDrawable.getIntrinsicHeight());
        super.setPadding(paddingLeft + mCheckIconPaddingLeft + mCheckDrawable.getIntrinsicWidth() + mCheckIconPaddingRight,
                super.getPaddingTop(), super.getPaddingRight(),
                super.getPaddingBottom());
    }
}
