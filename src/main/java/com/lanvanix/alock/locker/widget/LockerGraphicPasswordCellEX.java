/*
 * Wraps a pattern cell with a theme background image and gives it a grid position and a cached hit
 * area. initRes uses the child views found in onFinishInflate, so it must run after inflation.
 */
package com.lanvanix.alock.locker.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvanix.alock.R;
import com.lanvanix.alock.theme.ThemeManager;

/**
 * 为了添加背景.还得添加点击动画.需要增加一层.
 */
public class LockerGraphicPasswordCellEX extends RelativeLayout {

    /**
     * 行
     */
    public int mRow;
    /**
     * 列
     */
    public int mColumn;


    private ImageView mImageViewBg;

    private LockerGraphicPasswordCell mLockerGraphicPasswordCell;
    private View mParent;
    public LockerGraphicPasswordCellEX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageViewBg = (ImageView) findViewById(R.id.locker_pwd_graphic_cell_bg);
        mLockerGraphicPasswordCell = (LockerGraphicPasswordCell) findViewById(R.id.locker_pwd_graphic_cell);
    }
    public void initRes(Drawable normal, Drawable mCheck, Drawable error, String mValue, View parent) {
        mParent = parent;
        mImageViewBg.setImageDrawable(ThemeManager.getInstance().getThemeIconLoader().getGraphicBgIcon());
        mLockerGraphicPasswordCell.initRes(normal, mCheck, error, mValue);
        // The value text must parse as an integer. Example: "6" gives 5, so mRow is 2 and mColumn
        // is 1; values 1 to 9 map onto positions 0 to 2 on each axis.
        int value = Integer.parseInt(mValue);
        value--;
        mRow =  value % 3;
        mColumn = value / 3;
    }

    /**
     * Hit area stored by the first getHitRect call; the pattern view reads its center when drawing
     * the track.
     */
    public Rect mCache;

    @Override
    public void getHitRect(Rect outRect) {
        // The inner image's rect is shifted by this view's position and then by the row layout's,
        // giving coordinates relative to the row's parent. The first result is reused on every
        // later call.
        if (mCache == null) {
            mLockerGraphicPasswordCell.getHitRect(outRect);
            Rect mRect = new Rect();
            super.getHitRect(mRect);
            outRect.offset(mRect.left , mRect.top);
            mParent.getHitRect(mRect);
            outRect.offset(mRect.left , mRect.top);
            mCache = new Rect(outRect);
        } else {
            outRect.set(mCache);
        }
    }



    public void setViewStatus(LockerGraphicPasswordCell.ViewStatus status) {
        mLockerGraphicPasswordCell.setViewStatus(status);
    }

    /**
     * Overloads rather than overrides Object.equals and compares grid position only.
     */
    public boolean equals(int mRow, int mColumn) {
        return this.mRow == mRow && this.mColumn == mColumn;
    }

    public boolean isViewCheck() {
        return mLockerGraphicPasswordCell.isViewCheck();
    }

    public String getValue() {
        return mLockerGraphicPasswordCell.getValue();
    }

}
