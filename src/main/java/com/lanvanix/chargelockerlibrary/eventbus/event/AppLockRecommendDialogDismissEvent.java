/*
 * Carries the package names of the apps to lock when the app-lock recommendation dialog is
 * dismissed.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用锁提示dialog dismiss Event
 *
 */
public class AppLockRecommendDialogDismissEvent {

    private List<String> mLockAppPkgNames;

    public AppLockRecommendDialogDismissEvent(List<String> lockAppPkgNames) {
        this.mLockAppPkgNames = lockAppPkgNames;
    }

    /**
     * The stored list is cast, not copied, so callers must pass an ArrayList; any other List type
     * throws ClassCastException here.
     */
    public ArrayList<String> getLockAppsPkgNames() {
        return (ArrayList<String>) mLockAppPkgNames;
    }

}
