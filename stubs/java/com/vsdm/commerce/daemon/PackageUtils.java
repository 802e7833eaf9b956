// Stand-in for the process-daemon library (com.vsdm.commerce.daemon.PackageUtils): enables one of
// the app's own components.
package com.vsdm.commerce.daemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static void setComponentEnable(Context context, String className) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, className),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
