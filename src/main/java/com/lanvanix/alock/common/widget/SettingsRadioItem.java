/*
 * Makes a check item behave like a radio button. A click can only turn it on, never off. Before
 * going from unchecked to checked it asks its OnItemCheckListener, usually a SettingsRadioGroup,
 * which may refuse.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lanvanix.alock.R;

/**
 * 单选设置项
 */
@SuppressWarnings("unused")
public class SettingsRadioItem extends SettingsCheckItem {

    private OnItemCheckListener mCheckListener;

    public SettingsRadioItem(Context context) {
        this(context, null);
    }

    public SettingsRadioItem(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.checkItemStyle);
    }

    public SettingsRadioItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    private void setupView(Context context) {
        // The whole row is clickable and a click routes through toggle.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    public void toggle() {
        // Toggling an already checked item does nothing, so only code can uncheck it.
        if (!isChecked()) {
            // 只能手动设置为选中状态
            super.toggle();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Only the unchecked-to-checked transition asks the listener. Unchecking, rechecking and
        // calls made before a listener is set go straight through.
        if (!isChecked() && checked && mCheckListener != null) {
            if (!mCheckListener.onItemChecked(this)) {
                // 拒绝选中
                return;
            }
        }

        // Reached when the change is allowed or needs no approval.
        super.setChecked(checked);
    }

    public void setOnCheckListener(OnItemCheckListener listener) {
        mCheckListener = listener;
    }

    public interface OnItemCheckListener {
        boolean onItemChecked(SettingsRadioItem item);
    }
}
