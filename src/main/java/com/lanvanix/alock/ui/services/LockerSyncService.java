/*
 * Exposes the LockerSyncData AIDL interface to bound clients so they can apply a theme or read the
 * current account. When a theme is applied and the primary account is active, it switches the
 * current account to 3 and shows a toast. It opts out of the daemon flag.
 */
package com.lanvanix.alock.ui.services;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanvanix.alock.R;
import com.lanvanix.alock.account.LockerAccountManager;
import com.lanvanix.alock.common.utils.ToastUtils;
import com.lanvanix.alock.test.debug.DebugToast;
import com.lanvanix.alock.theme.ThemeManager;
import com.lanvanix.alock.ui.base.BaseService;
import com.lanvanix.alocker.aidl.LockerSyncData;

public class LockerSyncService extends BaseService {
    private IBinder mIBinder = new LockerSyncData.Stub() {
        @Override
        public void applyTheme(String packageName, boolean isShare) throws RemoteException {
            // The account switch and the toast happen only when ThemeManager reports that the
            // theme was applied.
            if (ThemeManager.getInstance().applyTheme(packageName, isShare)) {
                DebugToast.prompt("使用主题" + packageName + ", " + isShare);
                if (LockerAccountManager.getInstance().isPrimaryAccount()) {
                    LockerAccountManager.getInstance().setCurrentAccount(3, true);
                    ToastUtils.toastShort(R.string.auto_change_to_general_tip);
                }
            }
        }

        @Override
        public int getCurrentAccount() throws RemoteException {
            return LockerAccountManager.getInstance().getCurrentAccount();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        DebugToast.prompt("连接上应用锁第三方插件服务" + intent.getPackage());
        return mIBinder;
    }

    @Override
    public boolean isStartDaemonService() {
        return false;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugToast.prompt("中断应用锁第三方插件服务" + intent.getPackage());
        return super.onUnbind(intent);
    }

}
