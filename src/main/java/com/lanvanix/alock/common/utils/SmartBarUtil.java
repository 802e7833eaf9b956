/*
 * Asks the system to hide the navigation for one view, but only when Build.MANUFACTURER equals one
 * fixed name, ignoring case. A null view and every other device are left untouched.
 */
package com.lanvanix.alock.common.utils;

import android.view.View;

/**
 * Hides the Meizu "SmartBar" (a navigation bar some Meizu firmware adds). On every other device
 * there is nothing to hide.
 */
public class SmartBarUtil {

    public static void hideSmartBar(View view) {
        if (view == null || !android.os.Build.MANUFACTURER.equalsIgnoreCase("meizu")) {
            return;
        }
        // Meizu firmware hides the SmartBar for a view that asks to hide the navigation.
        view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
