/*
 * Numeric keypad that binds ten digit cells plus back and delete cells to theme drawables. It
 * routes their taps into the password state inherited from LockerBasePassword. setShowNumberOrder
 * maps a digit order onto the fixed ids number0..number9, and onFinishInflate applies the plain
 * order 0 to 9. Taps arrive through onCLick: digits are appended as strings to mPasswordManager,
 * delete rolls back, and back sends onBackPress(true) to the change listener.
 */
package com.lanvanix.alock.locker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lanvanix.alock.R;
import com.lanvanix.alock.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class LockerNumberPassword extends LockerBasePassword implements LockerNumberPasswordCell.OnNumberClickListener {
    private List<LockerNumberPasswordCell> mCellList;

    public LockerNumberPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setShowNumberOrder(null);
    }

    @Override
    public void setEnable(boolean enable) {
        super.setEnable(enable);
        if (mCellList != null) {
            for (LockerNumberPasswordCell cell : mCellList) {
                if (cell.getValue() != LockerNumberPasswordCell.VALUE_BACK && cell.getValue() != LockerNumberPasswordCell.VALUE_DELETE) {
                    cell.setEnabled(enable);
                }
            }
        }
    }

    @Override
    public void setVisible(int id, int visible) {
        super.setVisible(id, visible);
        findViewById(id).setVisibility(visible);
    }

    @Override
    public void reset(boolean isShowAnim) {
        super.reset(isShowAnim);
        if (mCellList != null) {
            for (LockerNumberPasswordCell cell : mCellList) {
                cell.reset();
                cell.setEnabled(true);
            }
            postInvalidate();
        }
    }

    @Override
    public void setShowNumberOrder(int... result) {
        super.setShowNumberOrder(result);
        if (mCellList == null) {
            mCellList = new ArrayList<>();
        } else {
            mCellList.clear();
        }

        if (result == null) {
            result = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        }

        initCell(R.id.number0, result[0]);
        initCell(R.id.number1, result[1]);
        initCell(R.id.number2, result[2]);
        initCell(R.id.number3, result[3]);
        initCell(R.id.number4, result[4]);
        initCell(R.id.number5, result[5]);
        initCell(R.id.number6, result[6]);
        initCell(R.id.number7, result[7]);
        initCell(R.id.number8, result[8]);
        initCell(R.id.number9, result[9]);
        initCell(R.id.back, LockerNumberPasswordCell.VALUE_BACK);
        initCell(R.id.edit_delete, LockerNumberPasswordCell.VALUE_DELETE);
    }

    @Override
    public void setDrawTrackVisible(boolean isShow) {
        super.setDrawTrackVisible(isShow);
    }

    /**
     * The id must exist in the inflated layout. The theme loader supplies foreground, background
     * and pressed background drawables keyed by the cell's value, 0 to 9 or the back and delete
     * constants. Each cell is recorded in mCellList, which setEnable and reset iterate.
     */
    public void initCell(int resId, int value) {
        LockerNumberPasswordCell cell = (LockerNumberPasswordCell) findViewById(resId);
        cell.setRes(this,
                ThemeManager.getInstance().getThemeIconLoader().getNumberCellFGIcon(value),
                ThemeManager.getInstance().getThemeIconLoader().getNumberCellBgIcon(value),
                ThemeManager.getInstance().getThemeIconLoader().getNumberCellIBGPressIcon(value),
                value,
                ThemeManager.getInstance().getThemeIconLoader().hasNumberCellPressAnim());
        mCellList.add(cell);
    }

    @Override
    public void onCLick(int value) {
        switch (value) {
            case LockerNumberPasswordCell.VALUE_BACK:
                if (mLockerChangeListener != null) {
                    mLockerChangeListener.onBackPress(true);
                }
                break;
            case LockerNumberPasswordCell.VALUE_DELETE:
                mPasswordManager.rollback();
                break;
            default:
                // The digit is appended as text, so a tap on value 7 adds "7".
                mPasswordManager.add(value + "");
                break;
        }
    }
}
