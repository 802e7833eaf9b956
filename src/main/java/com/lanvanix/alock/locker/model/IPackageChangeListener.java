/*
 * Contract for switch filtering: AppMonitor asks doFilter first and calls onPackageChange only for
 * switches not filtered.
 */
package com.lanvanix.alock.locker.model;

import android.content.ComponentName;

public interface IPackageChangeListener {
    // yes: 不需要处理; false: 需要处理
    boolean doFilter(ComponentName lastComponentName, ComponentName nowComponentName);

    void onPackageChange(ComponentName lastComponentName, ComponentName nowComponentName);
}
