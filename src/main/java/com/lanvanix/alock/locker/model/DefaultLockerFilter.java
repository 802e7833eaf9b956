/*
 * Sorts lock entries into apps and special items and screens default entries: doFilter files each
 * ComponentName into one of two caller-owned lists without duplicates, and doFilterFavoriteProvide
 * says which default entries to drop.
 */
package com.lanvanix.alock.locker.model;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.lanvanix.alock.common.utils.AppUtils;

import java.util.List;

/**
 * 加锁数据过滤器.
 * <p>
 * Locked entries are either real apps or special items (quick switches, incoming calls) stored
 * under the placeholder package "fake.item.paakage", whose class name is the action.
 */
public class DefaultLockerFilter {

    private static final String FAKE_PACKAGE = "fake.item.paakage";

    /**
     * Puts a special item into specialData and the package name of an app into appLockerData.
     * A package already in the list is not added twice.
     */
    public void doFilter(List<String> appLockerData, List<ComponentName> specialData, ComponentName componentName) {
        if (componentName == null) {
            return;
        }
        String pkgName = componentName.getPackageName();
        if (FAKE_PACKAGE.equals(pkgName)) {
            // ComponentName equality covers both package and class, so two special items with
            // different actions are both kept.
            if (!specialData.contains(componentName)) {
                specialData.add(componentName);
            }
        } else if (!appLockerData.contains(pkgName)) {
            appLockerData.add(pkgName);
        }
    }

    /**
     * Decides whether an item of the default lock list is left out.
     *
     * @return true to drop the item: it has no component, or it names an app that is not
     * installed. Special items are always kept.
     */
    public static boolean doFilterFavoriteProvide(Context context, ComponentName componentName) {
        // A null component or an empty package names nothing to lock, so it is dropped.
        if (componentName == null || TextUtils.isEmpty(componentName.getPackageName())) {
            return true;
        }
        // Special items skip the install test.
        if (FAKE_PACKAGE.equals(componentName.getPackageName())) {
            return false;
        }
        return !AppUtils.isAppExist(context, componentName.getPackageName());
    }
}
