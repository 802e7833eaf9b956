/*
 * Reads the device IMEI through TelephonyManager and turns every failure into an empty string.
 */
package com.lanvanix.alock.firebase.utiltool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class DevicesUtils {

    /**
     * The device IMEI; "" when there is none or it may not be read (no permission, Android 10+).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service and a null id both give "". The catch turns a refused read into ""
            // as well, so callers test only for empty.
            String imei = tm != null ? tm.getDeviceId() : null;
            return imei != null ? imei : "";
        } catch (Exception e) {
            return "";
        }
    }
}
