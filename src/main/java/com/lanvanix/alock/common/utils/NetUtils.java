/*
 * Answers connectivity questions from the active network only. Every check goes through
 * getActiveNetworkInfo and treats a missing service or no active network as not connected.
 */
package com.lanvanix.alock.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        // Null when no network is active, which the public checks read as false.
        return cm.getActiveNetworkInfo();
    }

    /**
     * True when some network is connected.
     */
    public static boolean isNetWorkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the connected network is Wi-Fi.
     */
    public static boolean isWifiEnable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // isConnected is required, so a Wi-Fi network that is still connecting counts as
        // unavailable. The same rule applies to the mobile check below.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the connected network is mobile data (2G/3G/4G, including WAP).
     */
    public static boolean isCWWAPConnect(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
