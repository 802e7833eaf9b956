/*
 * Gives callers of HomeKeyMonitor one method to implement per event it reports.
 */
package com.lanvanix.chargelockerlibrary.utils;

/**
 * Callbacks of HomeKeyMonitor, one per ACTION_CLOSE_SYSTEM_DIALOGS reason it recognises.
 */
public interface OnHomeKeyListener {

    void onHome();

    void onRecentApps();

    void onLock();
}
