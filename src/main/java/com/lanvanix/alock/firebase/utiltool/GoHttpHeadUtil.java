/*
 * Collects device and locale values for request heads and statistics records. Most are read fresh
 * on every call from Settings, TelephonyManager, the display metrics, the default locale and
 * ConnectivityManager, with "" or "UNKNOWN" where a value is missing. Two ids, the GOID and the
 * virtual IMEI, are created on first request and kept in one preferences file. Later calls, from
 * any process, then return the same values.
 */
package com.lanvanix.alock.firebase.utiltool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lanvanix.alock.common.utils.AppUtils;

import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Device fields of request heads and statistics records.
 */
public class GoHttpHeadUtil {

    private static final String SP_NAME = "sp_http_head";
    private static final String KEY_GOID = "goid";
    private static final String KEY_VIRTUAL_IMEI = "virtual_imei";

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings may return null; callers get "" instead.
        return id != null ? id : "";
    }

    /** MCC+MNC of the SIM operator; "" without a SIM. */
    public static String getSimOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm != null ? tm.getSimOperator() : null;
            return operator != null ? operator : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** Screen size in pixels, "widthxheight". */
    public static String getDeviceDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For example, a 1080 by 1920 screen gives "1080x1920".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** Screen density in dpi. */
    public static int getDeviceDIP(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * A 15-digit number standing in for the IMEI: made once on this device and kept.
     */
    public static synchronized String getVirtualIMEI(Context context) {
        // synchronized makes the read-then-create step atomic within this process, so two threads
        // cannot each create a different value.
        SharedPreferences sp = getPrefs(context);
        String imei = sp.getString(KEY_VIRTUAL_IMEI, null);
        if (imei == null) {
            Random random = new Random();
            // A fixed leading 9 plus 14 random digits makes 15 digits in all.
            StringBuilder sb = new StringBuilder("9");
            for (int i = 0; i < 14; i++) {
                sb.append(random.nextInt(10));
            }
            imei = sb.toString();
            // commit writes synchronously, so the value is stored before it is returned.
            sp.edit().putString(KEY_VIRTUAL_IMEI, imei).commit();
        }
        return imei;
    }

    /**
     * The client's unique id: made once on this device and kept.
     */
    public static synchronized String getGOID(Context context) {
        SharedPreferences sp = getPrefs(context);
        String goid = sp.getString(KEY_GOID, null);
        if (goid == null) {
            // A random UUID with its hyphens removed: 32 hex characters.
            goid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_GOID, goid).commit();
        }
        return goid;
    }

    /** Upper-case country: the SIM's, else the locale's. */
    public static String getLocal(Context context) {
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm != null ? tm.getSimCountryIso() : null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null, empty or blank SIM country falls back to the locale's country, which may itself
        // be empty. The result is trimmed and upper-cased, so "us" becomes "US".
        if (country == null || country.trim().length() == 0) {
            country = Locale.getDefault().getCountry();
        }
        return country.trim().toUpperCase(Locale.US);
    }

    /** Language and country of the locale, e.g. "en_US". */
    public static String getLanguage(Context context) {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static int getVersionCode(Context context) {
        return AppUtils.getVersionCodeByPkgName(context, context.getPackageName());
    }

    /** "WIFI", "MOBILE", or "UNKNOWN" when not connected. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "UNKNOWN";
        }
        // Only Wi-Fi and mobile are named; any other connected type, such as Ethernet, also gives
        // "UNKNOWN".
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        return "UNKNOWN";
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences getPrefs(Context context) {
        // MODE_MULTI_PROCESS reloads the file when it is opened in another process, so the stored
        // ids are seen across processes.
        return context.getSharedPreferences(SP_NAME, Context.MODE_MULTI_PROCESS);
    }
}
