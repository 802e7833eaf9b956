/*
 * Keeps persisted estimates of how long a full charge and a full discharge take, and turns them
 * into time-to-full and time-left figures for the current battery percentage. batteryUp and
 * batteryDown measure those durations from successive level changes, timed from a mark that
 * resetPowerSystem clears. When nothing has been measured yet, the bet methods fall back to a
 * random duration, which they also persist. Durations live in the "default_cfg" shared
 * preferences, so they survive restarts while the static counters do not.
 */
package com.lanvanix.chargelockerlibrary.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvanix.chargelockerlibrary.QBatteryManager;

import java.util.Random;

/**
 * Estimates charge and discharge times from measured or randomly guessed full-cycle durations.
 */
public class BatteryGambler {

    /**
     * Built eagerly when the class is first loaded; the constructor reads the application context
     * from QBatteryManager at that moment.
     */
    private static BatteryGambler sInstance = new BatteryGambler();
    /**
     * Mark times and step counts shared by batteryUp and batteryDown; resetPowerSystem zeroes the
     * counts so a new plug state starts a fresh measurement.
     */
    private static long sBatteryPowerChargeMarkMillis;
    private static long sBatteryPowerDischargeMarkMillis;
    private static int sBatteryPowerChargedCount;
    private static int sBatteryPowerDischargedCount;

    public static final int DEFAULT_LAST_FULL_CHARGE_LEFT_MILLIS = 0;
    public static final int DEFAULT_LAST_LEFT_MILLIS = 0;

    private final QBatteryManager mZBatteryManager = QBatteryManager.getInstance();
    private SharedPreferences mDefaultPM;

    private long mFullChargeLeftMillis;
    private long mLeftMillis;
    private final Context mContext;

    public static BatteryGambler getInstance() {
        return sInstance;
    }

    private BatteryGambler() {
        mDefaultPM = QBatteryManager.getInstance().getAppContext().getSharedPreferences("default_cfg", Context.MODE_PRIVATE);
        mContext = QBatteryManager.getInstance().getAppContext();
        resetPowerSystem();
    }

    /**
     * While the cached estimate equals the default 0, it is seeded from the stored full-charge
     * duration, or from a random one when none is stored; after that each call rescales the stored
     * duration to the current percentage. A result of 0, as at 100%, sends the next call back
     * through the seeding branch.
     */
    public long betFullChargeLeftMillis() {
        long betFullChargeLeftMillis = mFullChargeLeftMillis;
        if(mFullChargeLeftMillis == DEFAULT_LAST_FULL_CHARGE_LEFT_MILLIS) {
            long alreadyFullChargeMillis = getFullChargeMillis();
            if(alreadyFullChargeMillis == 0) {
                mFullChargeLeftMillis = createRandomFullChargeLeftMillis();
            } else {
                mFullChargeLeftMillis = createFullChargeLeftMillis(alreadyFullChargeMillis);
            }
        } else {
            mFullChargeLeftMillis = evaluateFullChargeLeftMillis();
        }
        return mFullChargeLeftMillis;
    }

    /**
     * Mirrors betFullChargeLeftMillis for discharging, scaling by the current percentage rather
     * than by the part still missing.
     */
    public long betLeftMillis() {
        long betLeftMillis = mLeftMillis;
        if(mLeftMillis == DEFAULT_LAST_LEFT_MILLIS) {
            long alreadyFullDischargeMillis = getFullDischargeMillis();
            if(alreadyFullDischargeMillis == 0) {
                mLeftMillis = createRandomLeftMillis();
            } else {
                mLeftMillis = createLeftMillis(alreadyFullDischargeMillis);
            }
        } else {
            mLeftMillis = evaluateLeftMillis();
        }
        return mLeftMillis;
    }

    private long evaluateFullChargeLeftMillis() {
        int currentPower = mZBatteryManager.getCurrentPower();
        // Fraction still to charge: at 40% this is 0.6, so a stored 5 h (18,000,000 ms) gives
        // 10,800,000 ms.
        float evaluateFullChargePower = (100 - currentPower) * 0.01f;
        long fullChargeMillis = getFullChargeMillis();
        return (long) (evaluateFullChargePower * fullChargeMillis);
    }

    private long evaluateLeftMillis() {
        int currentPower = mZBatteryManager.getCurrentPower();
        float evaluateLeftPower = currentPower * 0.01f;
        long fullDischargeMillis = getFullDischargeMillis();
        return (long) (evaluateLeftPower * fullDischargeMillis);
    }

    private long createRandomFullChargeLeftMillis() {
        int currentPower = mZBatteryManager.getCurrentPower();
        // nextInt(20) yields 0..19, so the guessed full charge spans 4.0 to 5.9 hours; it is saved
        // before the scaled remainder is returned, so later calls reuse it.
        float randomFullChargeHours = 4 + new Random().nextInt(20) * 1.0f / 10;
        float evaluateFullChargePower = (100 - currentPower) * 0.01f;
        saveFullChargeMillis((long)(randomFullChargeHours * (1000 * 60 * 60)));
        return (long)(evaluateFullChargePower * randomFullChargeHours * (1000 * 60 * 60));
    }

    private long createRandomLeftMillis() {
        int currentPower = mZBatteryManager.getCurrentPower();
        // The guessed full discharge spans 9.0 to 9.9 hours and is saved the same way.
        float randomFullDischargeHours = 9 + new Random().nextInt(10) * 1.0f / 10;
        float evaluateLeftPower = currentPower * 0.01f;
        saveFullDischargeMillis((long)(randomFullDischargeHours * (1000 * 60 * 60)));
        return (long)(evaluateLeftPower * randomFullDischargeHours * (1000 * 60 * 60));
    }

    private long createFullChargeLeftMillis(long pFullChargeMillis) {
        int currentPower = mZBatteryManager.getCurrentPower();
        return (long)((100 - currentPower) * 0.01 * pFullChargeMillis);
    }

    private long createLeftMillis(long pFullDischargeMillis) {
        int currentPower = mZBatteryManager.getCurrentPower();
        return (long)(currentPower * 0.01 * pFullDischargeMillis);
    }

    public void batteryUp(final int pNewLevel) {
        if(sBatteryPowerChargedCount == 0) {
            sBatteryPowerChargeMarkMillis = System.currentTimeMillis();
        } else {
            // Elapsed time since the first counted step, divided by the steps counted so far,
            // gives ms per percent; times 100 gives a full charge. Example: mark at t0, a call at
            // t0+60 s with count 1 saves 6,000,000; a call at t0+150 s with count 2 saves
            // 7,500,000.
            long duringEveryPowerMillis = (System.currentTimeMillis() - sBatteryPowerChargeMarkMillis) / sBatteryPowerChargedCount;
            long alreadyFullChargeMillis = duringEveryPowerMillis * 100;
            saveFullChargeMillis(alreadyFullChargeMillis);
        }
        sBatteryPowerChargedCount++;
    }

    /**
     * Same measurement as batteryUp for falling levels, saved as the full-discharge duration.
     */
    public void batteryDown(final int pNewLevel) {
        if(sBatteryPowerDischargedCount == 0) {
            sBatteryPowerDischargeMarkMillis = System.currentTimeMillis();
        } else {
            long duringEveryPowerMillis = (System.currentTimeMillis() - sBatteryPowerDischargeMarkMillis) / sBatteryPowerDischargedCount;
            long alreadyFullDischargeMillis = duringEveryPowerMillis * 100;
            saveFullDischargeMillis(alreadyFullDischargeMillis);
        }
        sBatteryPowerDischargedCount++;
    }
    /**
     * call it when power state changed, when plugged in or pulled out
     */
    public void resetPowerSystem() {
        sBatteryPowerChargedCount = 0;
        sBatteryPowerDischargedCount = 0;
    }

    public void savePlugInMillis() {
        // commit() writes synchronously, so the value is stored when the call returns.
        mDefaultPM.edit().putLong("key_power_plug_in_millis", System.currentTimeMillis()).commit();
    }

    public long getPlugInMillis() {
        return mDefaultPM.getLong("key_power_plug_in_millis", 0);
    }

    public void savePullOutMillis() {
        mDefaultPM.edit().putLong("key_power_pull_out_millis", System.currentTimeMillis()).commit();
    }

    public long getPullOutMillis() {
        return mDefaultPM.getLong("key_power_pull_out_millis", 0);
    }

    public void saveFullChargeMillis(long pFullChargeMillis) {
        mDefaultPM.edit().putLong("key_full_charge_millis", pFullChargeMillis).commit();
    }

    public long getFullChargeMillis() {
        return mDefaultPM.getLong("key_full_charge_millis", 0);
    }

    public void saveFullDischargeMillis(long pFullDischargeMillis) {
        // Save and get share this key literal; changing one without the other makes stored
        // durations unreadable.
        mDefaultPM.edit().putLong("key_full_dischage_millis", pFullDischargeMillis).commit();
    }

    public long getFullDischargeMillis() {
        return mDefaultPM.getLong("key_full_dischage_millis", 0);
    }

    public void saveLastFullChargeLeftMillis(long pFullChargeLeftMillis) {
        mDefaultPM.edit().putLong("key_last_full_charge_left_millis", pFullChargeLeftMillis).commit();
    }

    public long getLastFullChargeLeftMillis() {
        return mDefaultPM.getLong("key_last_full_charge_left_millis", DEFAULT_LAST_FULL_CHARGE_LEFT_MILLIS);
    }

    public void saveLastLeftMillis(long pLeftMillis) {
        mDefaultPM.edit().putLong("key_last_left_millis", pLeftMillis).commit();
    }

    public long getLastLeftMillis() {
        return mDefaultPM.getLong("key_last_left_millis", DEFAULT_LAST_LEFT_MILLIS);
    }
}
