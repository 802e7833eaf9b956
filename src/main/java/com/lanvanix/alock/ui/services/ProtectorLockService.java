/*
 * Starts LockerService each time it is started, on every memory-trim callback and when destroyed.
 * It returns START_STICKY so the system recreates it as well.
 */
package com.lanvanix.alock.ui.services;

import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lanvanix.alock.ui.base.BaseService;

public class ProtectorLockService extends BaseService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean isStartDaemonService() {
        return false;
    }

    /**
     * Starting an already running LockerService delivers an action-less intent, which its
     * onStartCommand ignores.
     */
    private void startHelperService() {
        startService(new Intent(this, LockerService.class));
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startHelperService();
        return START_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        startHelperService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        startHelperService();
    }
}
