/*
 * Decides whether the user must grant usage access before the foreground app can be read. On
 * Android 5.0 and later it asks AppOpsManager about the usage-stats operation for this app's own
 * uid and package, and falls back to the permission grant when the mode is left at its default.
 */
package com.lanvanix.alock.common.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public class ProcessUtils {

    /**
     * True when the foreground app can only be read through usage stats (Android 5.0 and later)
     * and this app has not been given usage access yet, so the user must be sent to grant it.
     */
    public static boolean needStartUsageStats(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Older versions need no usage access, so the user is never sent to grant it.
            return false;
        }
        return !hasUsageAccess(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        // checkOpNoThrow returns a mode instead of throwing when the uid and package do not match.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            // Default mode falls back to the permission grant.
            return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED;
        }
        // Any other mode, such as ignored or errored, counts as no access.
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
