/*
 * On debug builds, once the switches are loaded, strict_mode turns on StrictMode thread and VM
 * checks that only log violations. ABTest is created on every build, debug or not.
 */
package com.lanvanix.alock.test;

import android.os.StrictMode;

import com.lanvanix.alock.test.debug.DebugSwitchList;
import com.lanvanix.alock.test.debug.DebugSwitchManager;

/**
 * 测试相关初始化.
 * <p>
 * On a debuggable build the debug switches are read from their file first (DebugSwitchManager),
 * because ABTest reads the switches when it is created; then the A/B test user is drawn.
 */
public class TestManager {

    public static void init() {
        if (DebugSwitchList.DEBUG) {
            // Called only for its side effect of loading the switches, which the strict_mode check
            // below reads.
            DebugSwitchManager.getIntance();
            if (DebugSwitchList.strict_mode) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
            }
        }
        ABTest.getInstance();
    }
}
