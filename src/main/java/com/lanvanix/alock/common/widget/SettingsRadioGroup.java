/*
 * Keeps at most one SettingsRadioItem checked among the group's direct children. Each such child
 * gets this group as its check listener when added. The item asks the group before becoming
 * checked. The group may consult an external OnCheckedItemChangeListener that can veto the change;
 * when the change is accepted, notifyCheck records the item and unchecks every other radio child.
 */
package com.lanvanix.alock.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

@SuppressWarnings("unused")
public class SettingsRadioGroup extends LinearLayout implements SettingsRadioItem.OnItemCheckListener {

    private SettingsRadioItem mCheckedItem;
    private OnCheckedItemChangeListener mListener;
    /**
     * Set while the external listener runs. If that listener checks an item itself, the nested
     * onItemChecked skips the listener and just applies the check.
     */
    private boolean mBroadcasting;

    public SettingsRadioGroup(Context context) {
        super(context);
        setupView(context, null, 0);
    }

    public SettingsRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context, attrs, 0);
    }

    public SettingsRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context, attrs, defStyleAttr);
    }

    private void setupView(Context context, AttributeSet attrs, int defStyleAttr) {
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Only direct children are wired up. Radio items nested deeper are not managed by this
        // group.
        if (child instanceof SettingsRadioItem) {
            ((SettingsRadioItem) child).setOnCheckListener(this);

            // An item checked from its attributes was checked before it had a listener, so the
            // group adopts it here. If several children arrive checked, the last one added wins.
            if (((SettingsRadioItem) child).isChecked()) {
                notifyCheck((SettingsRadioItem) child);
            }
        }
    }

    @Override
    public boolean onItemChecked(SettingsRadioItem item) {
        // 响应事件
        boolean result = true;

        if (!mBroadcasting) {
            if (mListener != null) {
                mBroadcasting = true;
                // The listener's return value decides whether the item may become checked.
                result = mListener.onChange(item);
                mBroadcasting = false;
            }
        }

        // When the listener returns false, nothing changes here and the item refuses the check.
        if (result) {
            notifyCheck(item);
        }

        return result;
    }

    private void notifyCheck(SettingsRadioItem checkedItem) {
        // 切换选中项
        mCheckedItem = checkedItem;

        int childCount = getChildCount();
        View child;
        for (int i = 0; i < childCount; ++i) {
            child = getChildAt(i);
            // Unchecking a radio item does not call back into the group, because it only asks its
            // listener when turning checked.
            if (child != mCheckedItem && child instanceof SettingsRadioItem) {
                ((SettingsRadioItem) child).setChecked(false);
            }
        }
    }

    public int getCheckedId() {
        // Needs an item to have been checked first. Until then mCheckedItem is null.
        return mCheckedItem.getId();
    }

    public void setOnCheckedItemChangeListener(OnCheckedItemChangeListener listener) {
        mListener = listener;
    }

    public void setCheckedItem(int itemId) {
        // findViewById searches all descendants, and the id must belong to a SettingsRadioItem.
        // Checking it runs through onItemChecked, so the external listener can still reject it.
        SettingsRadioItem itemView = (SettingsRadioItem) findViewById(itemId);
        itemView.setChecked(true);
    }

    public interface OnCheckedItemChangeListener {
        /**
         * Return true to accept the newly checked item, or false to keep the current selection.
         */
        boolean onChange(SettingsRadioItem item);
    }
}
