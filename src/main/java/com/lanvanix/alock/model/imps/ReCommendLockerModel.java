/*
 * Builds the list of apps to suggest for locking. It reads package names from raw/recommendtop20,
 * the launcher activities on the device and the components already locked. It keeps each listed
 * package that has a launcher activity and none of its components locked. The result always
 * reaches handleFinish, and it is empty when the file or the launcher list comes back null.
 */
package com.lanvanix.alock.model.imps;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;

import com.lanvanix.alock.LockerApp;
import com.lanvanix.alock.R;
import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.database.DataProvider;
import com.lanvanix.alock.model.BaseModel;
import com.lanvanix.alock.model.bean.LockerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐加锁应用数据.
 * <p>
 * Finishes with one List&lt;LockerItem&gt;: the apps of raw/recommendtop20, in file order, that
 * are installed with a launcher entry and not locked yet (one item per package, unchecked).
 */
public class ReCommendLockerModel extends BaseModel {

    @Override
    public void run() {
        List<LockerItem> result = new ArrayList<>();

        String[] recommendApps = LockerMainModel.openRawListFile(LockerApp.getInstance(), R.raw.recommendtop20);
        List<ResolveInfo> resolveInfos = AppUtils.getLauncherApps(LockerApp.getInstance());
        List<ComponentName> lockedComponents = DataProvider.getInstance().queryLockerInfo();

        if (recommendApps != null && resolveInfos != null) {
            for (String pkgName : recommendApps) {
                // Blank entries are skipped. A package is skipped entirely if any one of its
                // components is already locked.
                if (pkgName == null || pkgName.trim().isEmpty() || isLocked(lockedComponents, pkgName)) {
                    continue;
                }
                for (ResolveInfo resolveInfo : resolveInfos) {
                    // The item is built from the first matching launcher activity in resolveInfos
                    // order, and activities without activityInfo are ignored.
                    if (resolveInfo.activityInfo != null && pkgName.equals(resolveInfo.activityInfo.packageName)) {
                        LockerItem lockerItem = new LockerItem();
                        lockerItem.setComponentName(resolveInfo);
                        lockerItem.setResolveInfo(resolveInfo);
                        lockerItem.isChecked = false;
                        result.add(lockerItem);
                        break;
                    }
                }
            }
        }

        handleFinish(result);
    }

    /**
     * Linear scan that compares package names only; a null locked list counts as nothing locked.
     */
    private static boolean isLocked(List<ComponentName> lockedComponents, String pkgName) {
        if (lockedComponents != null) {
            for (ComponentName componentName : lockedComponents) {
                if (pkgName.equals(componentName.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
