/*
 * Starts LockerService after boot when a number password exists. forceEnable re-enables the
 * receiver component whenever its setting is anything but enabled, including the manifest default
 * state.
 */
package com.lanvanix.alock.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanvanix.alock.model.imps.PasswordModel;
import com.lanvanix.alock.ui.services.LockerService;

/**
 * 开机启动锁服务（需已设置数字密码）.
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    /**
     * Makes sure the component is enabled, so the boot broadcast reaches it.
     */
    public static void forceEnable(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, BootCompleteReceiver.class);
            if (pm.getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                // DONT_KILL_APP keeps the running process alive while the setting changes.
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action that reaches the receiver is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // A failure in reading the password or starting the service is only printed and does
            // not propagate out of onReceive.
            try {
                if (PasswordModel.hasNumberPassword()) {
                    context.startService(new Intent(context, LockerService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
