/*
 * Renders a group header in the main list with a title and a select-all image that shows whether
 * the group is checked under the current filter. setData derives the state from the LockerGroup,
 * and a tap on the image toggles it through setChecked when ModelHandle.isResponseLockItem allows
 * it.
 */
package com.lanvanix.alock.ui.mainlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvanix.alock.R;
import com.lanvanix.alock.model.ModelHandle;
import com.lanvanix.alock.model.bean.LockerGroup;

/**
 * 主界面列表标题项
 *
 */

public class MainListSectionItem extends BaseMainListItem {

    /**
     * State set applied to the select-all image so its drawable shows the checked look; passing
     * null instead restores the default look.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private LockerGroup mLockerGroup;

    private TextView mTitleText;

    private ImageView mSelectAll;

    public MainListSectionItem(Context context) {
        super(context);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.main_list_section, this, true);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.main_list_title_item_height)));
        setBackgroundResource(R.drawable.main_list_title_item_bg);

        mTitleText = (TextView) findViewById(com.lanvanix.alock.ui.R.id.title);
        mSelectAll = (ImageView) findViewById(R.id.edit_lock);

        mSelectAll.setClickable(true);
        mSelectAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ModelHandle.isResponseLockItem(getContext())) {
                    setChecked(!mChecked);
                }
            }
        });
    }

    public void setData(LockerGroup lockerGroup, String filter) {
        mLockerGroup = lockerGroup;

        setTitle(lockerGroup.getGroupTitle());
        // Checked only when the filter leaves at least one item and the group reports checked;
        // with zero matching items it stays unchecked and isChecked is not called.
        mChecked = mLockerGroup.getFilterCount(getContext(), filter) > 0 && mLockerGroup.isChecked(getContext(), filter);
        if (mChecked) {
            mSelectAll.setImageState(CHECKED_STATE_SET, true);
        } else {
            mSelectAll.setImageState(null, true);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // The image changes only on a real change; the superclass setChecked runs either way, and
        // the group itself is not updated here.
        if (mChecked != checked) {
            if (checked) {
                mSelectAll.setImageState(CHECKED_STATE_SET, true);
            } else {
                mSelectAll.setImageState(null, true);
            }
        }

        super.setChecked(checked);
    }
    
    public void setTitle(CharSequence newTitle) {
        mTitleText.setText(newTitle);
    }

    public CharSequence getTitle() {
        return mTitleText.getText();
    }

    public LockerGroup getLockerGroup() {
        return mLockerGroup;
    }

}
