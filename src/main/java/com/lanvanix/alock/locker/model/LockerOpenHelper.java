/*
 * Remembers when each object last had its locker shown, so isShowLocker can skip the lock inside
 * the ignore-password window from LockerSetting. The map is guarded by synchronized(this) in all
 * three methods that touch it.
 */
package com.lanvanix.alock.locker.model;

import com.lanvanix.alock.common.constant.LockerSetting;

import java.util.HashMap;
import java.util.Map;

public class LockerOpenHelper {

    private Map<Object, Long> mMap = new HashMap<Object, Long>();

    public void refreshSettings() {
        LockerSetting.init();
    }

    /**
     * 检测锁是否开启
     * false不显示，true显示
     */
    public boolean isShowLocker(Object obj) {
        // With sIgnorePasswordTime 60000, an entry recorded 30000 ms ago gives false and one
        // recorded 90000 ms ago gives true. In until-lock mode any recorded entry suppresses the
        // lock until clearLockHistory; any other value that is not positive always shows it.
        boolean isIgnoreAll = LockerSetting.sIgnorePasswordTime == LockerSetting.IGNORE_PASSWORD_TIME_UNTIL_LOCK;

        if (isIgnoreAll || LockerSetting.sIgnorePasswordTime > 0) {
            synchronized (this) {
                if (mMap.containsKey(obj)) {
                    if (isIgnoreAll) {
                        return false;
                    } else if (System.currentTimeMillis() - mMap.get(obj) < LockerSetting.sIgnorePasswordTime) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public void clearLockHistory() {
        synchronized (this) {
            mMap.clear();
        }
    }

    public void recordShow(Object obj) {
        // Records only while a window setting is active; otherwise the map is left unchanged.
        if (LockerSetting.sIgnorePasswordTime == LockerSetting.IGNORE_PASSWORD_TIME_UNTIL_LOCK || LockerSetting.sIgnorePasswordTime > 0) {
            synchronized (this) {
                mMap.put(obj, System.currentTimeMillis());
            }
        }
    }
}
