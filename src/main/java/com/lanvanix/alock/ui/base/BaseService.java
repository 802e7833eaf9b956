/*
 * Base for services that may start ProtectorLockService: subclasses answer isStartDaemonService,
 * and onCreate asks once, after the platform's own setup.
 */
package com.lanvanix.alock.ui.base;

import android.app.Service;
import android.content.Intent;

import com.lanvanix.alock.ui.services.ProtectorLockService;

/**
 * Base of the app's services. A service that answers true to isStartDaemonService starts the
 * daemon-side companion, ProtectorLockService, when it is created.
 */
public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        if (isStartDaemonService()) {
            startService(new Intent(this, ProtectorLockService.class));
        }
    }

    public abstract boolean isStartDaemonService();
}
