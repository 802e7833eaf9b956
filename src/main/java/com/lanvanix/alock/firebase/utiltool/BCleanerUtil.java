/*
 * Fills the channel and version fields of statistics records. The channel comes from
 * CrashReportConfig, and both version values are looked up for this app's own package.
 */
package com.lanvanix.alock.firebase.utiltool;

import android.content.Context;

import com.lanvanix.alock.common.constant.CrashReportConfig;
import com.lanvanix.alock.common.utils.AppUtils;

/**
 * Channel and version fields of the statistics records.
 */
public class BCleanerUtil {

    /** The channel (uid) the app was published through. */
    public static String getUid(Context context) {
        return CrashReportConfig.getChannel();
    }

    public static int getVersionCode(Context context) {
        return AppUtils.getVersionCodeByPkgName(context, context.getPackageName());
    }

    public static String getVersionName(Context context) {
        return AppUtils.getVersionNameByPkgName(context, context.getPackageName());
    }
}
