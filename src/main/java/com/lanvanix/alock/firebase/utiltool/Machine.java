/*
 * Reads device identifiers for statistics: the Android id through GoHttpHeadUtil and the SIM
 * country, upper-cased.
 */
package com.lanvanix.alock.firebase.utiltool;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class Machine {

    public static String getAndroidId(Context context) {
        return GoHttpHeadUtil.getAndroidId(context);
    }

    /** Upper-case country of the SIM; "" without one. */
    public static String getSimCountryIso(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = tm != null ? tm.getSimCountryIso() : null;
            // Locale.US turns "us" into "US" whatever the device language is set to.
            return iso != null ? iso.toUpperCase(Locale.US) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
