/*
 * Collects the device, app and time fields for a statistics record, each through a static method.
 * Each method either delegates to Machine, UtilTool or AppUtils or returns a fixed value from
 * StatisticConstants.Application; they share no state and can be called in any order.
 */
package com.lanvanix.alock.statistics;

import android.content.Context;

import com.lanvanix.alock.common.utils.AppUtils;
import com.lanvanix.alock.firebase.utiltool.Machine;
import com.lanvanix.alock.firebase.utiltool.UtilTool;

public class StatisticUtils {
    public static String getAndroidId(Context context) {
        return Machine.getAndroidId(context);
    }

    public static String getLogTime() {
        return UtilTool.getBeiJinTime(System.currentTimeMillis());
    }

    public static String getCountry(Context context) {
        return Machine.getSimCountryIso(context);
    }

    public static String getChannel() {
        return StatisticConstants.Application.CHANEL;
    }

    /**
     * Concatenating with "" turns the returned version code into its decimal string.
     */
    public static String getVersionCode(Context context) {
        return "" + AppUtils.getVersionCodeByPkgName(context, context.getPackageName());
    }

    public static String getVersionName(Context context) {
        return AppUtils.getVersionNameByPkgName(context, context.getPackageName());
    }

    /**
     * Returns the fixed StatisticConstants.Application value, not one read from the device.
     */
    public static String getIMEI() {
        return StatisticConstants.Application.IMEI;
    }

    public static String getGoId(Context context) {
        return UtilTool.getVId(context);
    }

    public static String getGoogleAdId() {
        return StatisticConstants.Application.GOOGLE_AD_ID;
    }
}
