/*
 * Answers two yes-or-no questions from a Context: whether the device has a connected network, and
 * whether the package named by FACEBOOK_PACKAGE is installed.
 */
package com.bellenor.adslibrary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks the ad loading depends on: the network, and whether the Facebook app is installed.
 */
public class AdsUtils {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * A missing ConnectivityManager counts the same as no active network, so the answer is false
     * rather than an exception.
     */
    public static boolean isNetworkOK(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and the
     * method turns that into false.
     */
    public static boolean isFbExist(Context context) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
