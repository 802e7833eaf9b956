/*
 * Builds a settings row by inflating a layout into this RelativeLayout and binding a title text, a
 * message text and a check icon by id. Checked state is kept in mChecked and shown by switching
 * the icon's drawable state. The layout comes from the itemLayout attribute or, when that is
 * absent, from getDefaultLayout, which subclasses may override. Initial text, icon and checked
 * state are read from the SettingsItem styled attributes. The checked value is then applied
 * through setChecked, so an override in a subclass runs during construction.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvanix.alock.R;

public class SettingsCheckItem extends RelativeLayout implements Checkable {

    /**
     * Drawable state passed to the icon so a state-list drawable shows its checked image.
     */
    private static final int[] STATE_CHECKED_SET = {
            android.R.attr.state_checked
    };

    /**
     * The field initializer runs after the RelativeLayout constructor but before setupView. An
     * override of getDefaultLayout in a subclass is called here, before that subclass's own fields
     * are initialized.
     */
    private int mLayoutResId = getDefaultLayout();

    protected TextView mTitleView;
    protected TextView mMessageView;
    protected ImageView mCheckIcon;
    protected boolean mChecked;

    public SettingsCheckItem(Context context) {
        this(context, null);
    }

    public SettingsCheckItem(Context context, AttributeSet attrs) {
        // Falls back to the checkItemStyle theme attribute for default styling.
        this(context, attrs, R.attr.checkItemStyle);
    }

    public SettingsCheckItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context, attrs, defStyleAttr, 0);
    }

    protected int getDefaultLayout() {
        return R.layout.settings_item_check_item;
    }

    private void setupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        int resId = 0;
        String title = null;
        String message = null;
        boolean checked = false;
        Drawable checkIcon = null;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsItem, defStyleAttr, defStyleRes);
        if (typedArray != null) {
            // When no layout attribute is set, the default layout is used.
            resId = typedArray.getResourceId(R.styleable.SettingsItem_itemLayout, mLayoutResId);
            title = typedArray.getString(R.styleable.SettingsItem_itemTitle);
            message = typedArray.getString(R.styleable.SettingsItem_itemMessage);
            checked = typedArray.getBoolean(R.styleable.SettingsItem_itemChecked, false);
            checkIcon = typedArray.getDrawable(R.styleable.SettingsItem_checkIcon);
            typedArray.recycle();
        }

        // A zero id from the attributes falls back to the default layout.
        if (resId > 0) {
            LayoutInflater.from(context).inflate(resId, this, true);
        } else {
            LayoutInflater.from(context).inflate(mLayoutResId, this, true);
        }

        // The inflated layout must provide views with ids title, message and button. The rest of
        // the class dereferences these fields.
        mTitleView = (TextView) findViewById(R.id.title);
        mMessageView = (TextView) findViewById(R.id.message);
        mCheckIcon = (ImageView) findViewById(R.id.button);

        if (title != null) {
            mTitleView.setText(title);
        }
        if (message != null) {
            mMessageView.setText(message);
        }
        // Sets the icon even when the attribute is absent. In that case checkIcon is null and the
        // icon's image is cleared.
        mCheckIcon.setImageDrawable(checkIcon);

        // mChecked starts false, so this call has a visible effect only when the attribute is
        // true.
        setChecked(checked);
    }

    @Override
    public void setChecked(boolean checked) {
        // Unchanged values are ignored, so repeated calls do not touch the icon state.
        if (mChecked != checked) {
            mChecked = checked;
            mCheckIcon.setImageState(checked ? STATE_CHECKED_SET : null, true);
        }

    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked, so subclasses that override setChecked also control toggling.
        setChecked(!isChecked());
    }

    /**
     * 设置信息文字
     *
     * @param message 信息
     */
    public void setMessage(String message) {
        mMessageView.setText(message);
    }

    /**
     * Only clicks on the icon view get this listener. Clicks elsewhere on the row keep the row's
     * own listener.
     */
    public void setOnCheckClickListener(OnClickListener onCheckClickListener) {
        if (mCheckIcon != null) {
            mCheckIcon.setOnClickListener(onCheckClickListener);
        }
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    public TextView getTitleView() {
        return mTitleView;
    }
}
