/*
 * Lays out a corner menu and drives its open and close animations. The constructor adds the
 * trigger button as the first child. addHorizontalItems and addVerticalItems add each item both as
 * a child and to a row list, and onMeasure and onLayout read those lists to place the items.
 * switchMenu flips mIsOpen and gives each item a move-and-fade set built from the positions of the
 * last layout, so items must be laid out before the first open for the flight path to be right. A
 * tap on an item plays the item's click pulse, and only when it ends does the menu close and
 * report the id.
 */
package com.lanvanix.alock.common.widget.cornerstaightmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Corner menu: a "more" button in the bottom right corner that opens two straight rows of items,
 * a horizontal one to the button's left and a vertical one above it. Items fly out of the button
 * when the menu opens and back into it when it closes; while closed they are invisible. A tapped
 * item plays its click animation, the menu closes and the item's id is reported.
 */
public class CornerStraightMenu extends ViewGroup {

    /**
     * Each item's flight lasts 200 ms; ANIM_ITEM_DELAY staggers the items within one row.
     */
    private static final long ANIM_DURATION = 200;
    private static final long ANIM_ITEM_DELAY = 40;

    private final ImageView mMenuButton;
    private final List<CornerStraightMenuItem> mHorizontalItems = new ArrayList<CornerStraightMenuItem>();
    private final List<CornerStraightMenuItem> mVerticalItems = new ArrayList<CornerStraightMenuItem>();

    /**
     * This is set before the animations start, so isOpen reports the target state while items are
     * still moving. openMenu and closeMenu return early when the flag already matches.
     */
    private boolean mIsOpen;
    private OnMenuItemClickListener mOnItemClickListener;
    private OnMenuStateChangeListener mOnStateChangeListener;

    /**
     * Height of the row along the bottom edge, from the last measure.
     */
    private int mRowHeight;

    public CornerStraightMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clipping is off so that items flying out of the button, and items grown by the click
        // pulse, are not cut at the bounds or at the padding.
        setClipChildren(false);
        setClipToPadding(false);
        mMenuButton = new ImageView(context);
        mMenuButton.setImageResource(android.R.drawable.ic_menu_more);
        mMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMenu();
            }
        });
        // The button is always the first child, and clearVerticalItems never removes it.
        addView(mMenuButton);
    }

    public void setOnItemClickListener(OnMenuItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnStateChangeListener(OnMenuStateChangeListener listener) {
        mOnStateChangeListener = listener;
    }

    public void addHorizontalItems(List<CornerStraightMenuItem> items) {
        for (CornerStraightMenuItem item : items) {
            // The list order is the order outwards from the button: the first item is placed next
            // to it and starts moving first.
            addItem(item);
            mHorizontalItems.add(item);
        }
    }

    public void addVerticalItems(List<CornerStraightMenuItem> items) {
        for (CornerStraightMenuItem item : items) {
            addItem(item);
            mVerticalItems.add(item);
        }
    }

    public void clearVerticalItems() {
        for (CornerStraightMenuItem item : mVerticalItems) {
            // Running animations are cleared before each view is removed. The list is emptied only
            // after the loop, so the loop is not disturbed while it runs. The horizontal row and
            // the open flag are left as they are.
            item.clearAnimation();
            removeView(item);
        }
        mVerticalItems.clear();
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public void switchMenu() {
        if (mIsOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    private void openMenu() {
        if (mIsOpen) {
            return;
        }
        mIsOpen = true;
        // Both rows move from the button's centre. The delays restart at 0 for each list, so the
        // first horizontal item and the first vertical item leave together.
        animateItems(mHorizontalItems, true);
        animateItems(mVerticalItems, true);
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onStateChange(true);
        }
    }

    public void closeMenu() {
        if (!mIsOpen) {
            return;
        }
        mIsOpen = false;
        animateItems(mHorizontalItems, false);
        animateItems(mVerticalItems, false);
        if (mOnStateChangeListener != null) {
            mOnStateChangeListener.onStateChange(false);
        }
    }

    private void addItem(final CornerStraightMenuItem item) {
        // Items added while the menu is open show at once.
        item.setVisibility(mIsOpen ? View.VISIBLE : View.INVISIBLE);
        // The listener holds the item itself, so the id reported later is the item's mItemId, not
        // its view id.
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });
        addView(item);
    }

    private void onItemClicked(final CornerStraightMenuItem item) {
        // A fresh listener is attached on every tap and replaces the previous one. The menu closes
        // and the listener hears the id only when the pulse ends: 120 ms out, then 120 ms
        // reversed, so about 240 ms after the tap.
        item.mClickAnimListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeMenu();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(item.mItemId);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        item.startClickAnimation();
    }

    /**
     * Each item moves between its own place and the button's centre, the nearest item first.
     */
    private void animateItems(List<CornerStraightMenuItem> items, boolean open) {
        // These are layout coordinates in this view's space, like the item positions below. dx and
        // dy therefore run from an item's centre to the button's centre. For example, a button
        // centre of (300,300) and an item centre of (200,300) give dx=100 and dy=0, so opening
        // moves the item from +100 back to its place.
        float buttonX = mMenuButton.getLeft() + mMenuButton.getWidth() / 2f;
        float buttonY = mMenuButton.getTop() + mMenuButton.getHeight() / 2f;
        for (int i = 0; i < items.size(); i++) {
            CornerStraightMenuItem item = items.get(i);
            float dx = buttonX - (item.getLeft() + item.getWidth() / 2f);
            float dy = buttonY - (item.getTop() + item.getHeight() / 2f);
            // Passing true makes the move and the fade share one interpolator, so they stay in
            // step.
            AnimationSet set = new AnimationSet(true);
            if (open) {
                set.addAnimation(new TranslateAnimation(dx, 0, dy, 0));
                set.addAnimation(new AlphaAnimation(0f, 1f));
            } else {
                set.addAnimation(new TranslateAnimation(0, dx, 0, dy));
                set.addAnimation(new AlphaAnimation(1f, 0f));
            }
            set.setDuration(ANIM_DURATION);
            // Item i starts i*40 ms after the first. With three items, the last starts at 80 ms
            // and lands at 280 ms.
            set.setStartOffset(i * ANIM_ITEM_DELAY);
            if (open) {
                // The set is handed to the item, which starts it. The item makes itself visible
                // when opening and hides itself when a close ends.
                item.mOpenAnim = set;
                item.startOpenAnimation();
            } else {
                item.mCloseAnim = set;
                item.startCloseAnimation();
            }
        }
    }

    /**
     * The button sits in the bottom right corner. The horizontal items follow it leftwards along
     * the bottom row, centred on the row; the vertical items stack upwards above that row, each
     * aligned to the right edge.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Items are INVISIBLE, not GONE, while the menu is closed. They are therefore measured and
        // counted, and the menu always has its open size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The row is as wide as the button plus every horizontal item and as tall as the tallest
        // of them. The column is as wide as its widest item and as tall as all its items together.
        // For example, a 48x48 button, two 40x40 horizontal items and three 40x40 vertical items
        // give 128 by 168 before padding.
        int rowWidth = mMenuButton.getMeasuredWidth();
        int rowHeight = mMenuButton.getMeasuredHeight();
        for (View item : mHorizontalItems) {
            rowWidth += item.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
        }
        int columnWidth = 0;
        int columnHeight = 0;
        for (View item : mVerticalItems) {
            columnWidth = Math.max(columnWidth, item.getMeasuredWidth());
            columnHeight += item.getMeasuredHeight();
        }
        // onLayout uses this height to centre the row and to start the column above it.
        mRowHeight = rowHeight;
        setMeasuredDimension(
                resolveSize(Math.max(rowWidth, columnWidth) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(rowHeight + columnHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed relative to this view, so the inner right and bottom edges are the
        // view's size minus the padding.
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        int centerY = bottom - mRowHeight / 2;

        int x = right;
        // layoutInRow returns the child's left edge, which becomes the next child's right edge.
        // The row thus grows leftwards without gaps.
        x = layoutInRow(mMenuButton, x, centerY);
        for (View item : mHorizontalItems) {
            x = layoutInRow(item, x, centerY);
        }
        // The column starts at the top of the row, and each item's bottom rests on the top of the
        // item before it.
        int y = bottom - mRowHeight;
        for (View item : mVerticalItems) {
            int h = item.getMeasuredHeight();
            item.layout(right - item.getMeasuredWidth(), y - h, right, y);
            y -= h;
        }
    }

    /**
     * Lays the child out with its right edge at right, centred on centerY, and returns its left.
     */
    private static int layoutInRow(View child, int right, int centerY) {
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        // The top uses integer division, and the bottom is the top plus h, so the height stays
        // exact when h is odd. For example, h=41 at centerY=100 gives 80..121.
        child.layout(right - w, centerY - h / 2, right, centerY - h / 2 + h);
        return right - w;
    }

    /**
     * Called with the tapped item's mItemId, after its click pulse has ended and the menu has
     * begun to close.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(int id);
    }

    public interface OnMenuStateChangeListener {
        void onStateChange(boolean isOpen);
    }
}
