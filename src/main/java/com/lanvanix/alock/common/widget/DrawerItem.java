/*
 * Shows a single drawer entry with a title and an icon that can carry a red dot. The entry
 * switches its icon, title colour and background when it is checked.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.ui.model.DrawerDataBinder;

public class DrawerItem extends LinearLayout {

    private DrawerDataBinder mDrawDataBind;
    private boolean mIsChecked;
    private int mNormalTitleColor;
    private int mCheckedTitleColor;
    private TextView mTitleView;
    private ImageViewWithRedDot mImageViewWithRedDot;

    public DrawerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are only found once inflation has finished, so init, setChecked and
        // setRedDotVisible must not run before this.
        mTitleView = (TextView) findViewById(R.id.title);
        mImageViewWithRedDot = (ImageViewWithRedDot) findViewById(R.id.icon);
    }

    public void init(DrawerDataBinder dataBinder, int normalTitleColor, int checkedTitleColor, boolean isChecked) {
        mDrawDataBind = dataBinder;
        mNormalTitleColor = normalTitleColor;
        mCheckedTitleColor = checkedTitleColor;
        mTitleView.setText(mDrawDataBind.getName());
        // The view id comes from the binder, so DrawerView's click handling gets this id when the
        // item is tapped.
        setId(mDrawDataBind.getId());

        setChecked(isChecked);
    }

    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
        // Before init there is no binder, so the icon is left unchanged; both colours are still 0
        // at that point.
        if (mDrawDataBind != null) {
            mImageViewWithRedDot.setImageResource(isChecked ? mDrawDataBind.getDrawableChecked() : mDrawDataBind.getDrawableNormal());
        }
        mTitleView.setTextColor(isChecked ? mCheckedTitleColor : mNormalTitleColor);

        // A checked item gets a light grey background and an unchecked item a white one.
        if (isChecked) {
            setBackgroundColor(Color.parseColor("#fff4f4f4"));
        } else {
            setBackgroundColor(Color.parseColor("#ffffffff"));
        }
    }

    public void setRedDotVisible(boolean isVisible) {
        mImageViewWithRedDot.setDotVisible(isVisible);
    }

    public boolean isChecked() {
        return mIsChecked;
    }
}
