/*
 * Declares how the lock screen is shown, switched between number and pattern input, and dismissed
 * with an animation whose end is reported to a LockerViewGroup listener.
 */
package com.lanvanix.alock.locker;

import com.lanvanix.alock.locker.widget.LockerViewGroup;

/**
 * 锁界面显示控制接口.
 */
public interface ILockerView {

    void resetLockerView();

    void resetFakeView();

    /**
     * @return false when the lock is already shown for the same data.
     */
    boolean showLocker(Object data, boolean isCurrentUseNumberLocker, boolean hasForgetPwd,
                       boolean isChangePwd, boolean isShowShuffle);

    /**
     * Changes the input kind of a lock already showing, with the same flags as showLocker but no
     * new data.
     */
    void switchLocker(boolean isCurrentUseNumberLocker, boolean hasForgetPwd,
                      boolean isChangePwd, boolean isShowShuffle);

    void showDismissLockAnim(LockerViewGroup.OnLockerDismissListener listener);

    boolean isLockerShow();
}
