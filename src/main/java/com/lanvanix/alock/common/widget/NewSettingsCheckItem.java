/*
 * Settings row that pairs the inherited checked flag with a switch from its own layout; the switch
 * is made non-clickable so it only displays that flag.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.lanvanix.alock.R;

public class NewSettingsCheckItem extends SettingsCheckItem {
    private SwitchCompat mSwitch;

    public NewSettingsCheckItem(Context context) {
        this(context, null);
    }

    public NewSettingsCheckItem(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.checkItemStyle);
    }

    public NewSettingsCheckItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSwitch = (SwitchCompat) findViewById(R.id.switch_button);
        // The super constructor runs before mSwitch is assigned, so the switch is synced to the
        // inherited flag here.
        mSwitch.setChecked(mChecked);
        mSwitch.setClickable(false);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NewSettingsCheckItem, defStyle, 0);
        if (ta != null) {
            // If the attribute is absent the switch stays visible.
            mSwitch.setVisibility(ta.getBoolean(R.styleable.NewSettingsCheckItem_showSwitch, true) ? VISIBLE : GONE);
            ta.recycle();
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.new_check_item;
    }

    @Override
    public void setChecked(boolean checked) {
        // Also updates when only the switch disagrees, e.g. mChecked true but the switch off:
        // setChecked(true) turns the switch back on.
        if (mChecked != checked || (mSwitch != null && mSwitch.isChecked() != checked)) {
            mChecked = checked;
            mSwitch.setChecked(checked);
        }
    }
}
