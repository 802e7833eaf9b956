/*
 * Tracks battery state for the process by listening to ACTION_BATTERY_CHANGED broadcasts. It keeps
 * the latest status, charge percentage and plug source, and posts an event on the shared EventBus
 * each time one of them changes. initSingleton must run first: it builds the single instance,
 * registers the receiver on the application context, and stores the bus and the main-thread
 * Handler in statics. postEvent and the postRunOnUiThread helpers use those statics. The class
 * also holds process-wide ad state in statics and a charge-locker switch kept in multi-process
 * preferences.
 */
package com.lanvanix.chargelockerlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;

import com.lanvanix.chargelockerlibrary.event.NormalAdLoadCompleteEvent;
import com.lanvanix.chargelockerlibrary.eventbus.event.OnBatteryPluggedChangedEvent;
import com.lanvanix.chargelockerlibrary.eventbus.event.OnBatteryPluggedSourceChangedEvent;
import com.lanvanix.chargelockerlibrary.eventbus.event.OnBatteryPowerChangedEvent;
import com.lanvanix.chargelockerlibrary.eventbus.event.OnBatteryStatusChangedEvent;
import com.lanvanix.chargelockerlibrary.utils.ChargeLockerHolder;

import de.greenrobot.event.EventBus;

public class QBatteryManager {
    public static final String KEY_FULL_CHARGE_MILLIS = "key_full_charge_millis";
    public static final String KEY_FULL_DISCHARGE_MILLIS = "key_full_dischage_millis";
    public static final String KEY_LAST_FULL_CHARGE_LEFT_MILLIS = "key_last_full_charge_left_millis";
    public static final String KEY_LAST_LEFT_MILLIS = "key_last_left_millis";
    public static final String KEY_POWER_CHARGE_FUNCTION_ENABLE = "key_power_charge_function_enable";
    public static final String KEY_POWER_LAST_PLUG_TYPE = "key_power_last_plug_type";
    public static final String KEY_POWER_PLUG_IN_MILLIS = "key_power_plug_in_millis";
    public static final String KEY_POWER_PULL_OUT_MILLIS = "key_power_pull_out_millis";
    private static final String LOG_TAG = QBatteryManager.class.getSimpleName();
    private static QBatteryManager sInstance;
    /**
     * Set only by the constructor; postEvent dereferences it, so posting before initSingleton
     * throws a NullPointerException.
     */
    private static EventBus GLOBAL_EVENT_BUS;
    private static boolean sStatisticsOthPowOnWhenBootCompleted = false;
    /**
     * Also set only by the constructor, so the post and remove helpers fail the same way if called
     * before initSingleton.
     */
    private static Handler MAIN_LOOPER_HANDLER;
    private Context mContext;
    private boolean mIsCharging = false;
    private int mBatteryStatus = 0;
    private float mCurrentPower;
    private int mPluggedType = 0;
    /**
     * Derived from charging or full status, not from EXTRA_PLUGGED; because it starts false, the
     * first broadcast while charging posts a plugged-changed event.
     */
    private boolean mIsPlugged = false;
    private static boolean isAdsReady = false;
    private static Object ads = null;
    private static int adType = -1;//用来标识 ads 的类型，如果是-1，那么意味着ads是null即无广告状态

    private boolean isChargeLockerEnable=true;

    private final BroadcastReceiver mBatteryChangedReceiver = new BroadcastReceiver() {
        @Override


        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                // A missing plugged extra reads as 1, which is the BATTERY_PLUGGED_AC bit that
                // isPluggedAc tests.
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 1);
                mIsCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
                boolean isPlugged = (BatteryManager.BATTERY_STATUS_CHARGING == status || BatteryManager.BATTERY_STATUS_FULL == status);
                if (mIsPlugged != isPlugged) {
                    mIsPlugged = isPlugged;
                    postEvent(new OnBatteryPluggedChangedEvent(mIsPlugged));
                }
                // The int product is divided as a float, so level 45 of scale 50 gives 4500 / 50.0
                // = 90.0, and level 7 of scale 9 gives about 77.78 rather than a truncated 77.
                float newCurrPower = 100 * level / (float) scale;
                // 0 means no status received yet
                if (mBatteryStatus == 0) {
                    mBatteryStatus = status;
                }
                if (status != mBatteryStatus) {
                    int oldStatus = mBatteryStatus;
                    mBatteryStatus = status;
                    postEvent(OnBatteryStatusChangedEvent.getInstance(oldStatus, mBatteryStatus));
                }
                // The first reading seeds the value so no power event is posted for it; later, a
                // change such as 90.0 to 88.0 posts one carrying both values.
                if (mCurrentPower == 0) {
                    mCurrentPower = newCurrPower;
                }
                if (newCurrPower != mCurrentPower) {
                    float oldCurrPower = mCurrentPower;
                    mCurrentPower = newCurrPower;
                    try {
                        postEvent(OnBatteryPowerChangedEvent.getInstance(oldCurrPower, newCurrPower));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // mPluggedType starts at 0, so the first broadcast with any plug source, or
                // without the extra at all, posts a source-changed event.
                if (mPluggedType != plugged) {
                    mPluggedType = plugged;
                    postEvent(new OnBatteryPluggedSourceChangedEvent());
                }
                statisticsOthPowOnWhenBootCompleted();
            }
        }
    };

    private QBatteryManager(Context context, EventBus globalEventBus, Handler mainLooperHandler) {
        // The application context is kept so the receiver and later preference reads are tied to
        // the process, not to an Activity passed in.
        mContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(mBatteryChangedReceiver, filter);
        GLOBAL_EVENT_BUS = globalEventBus;
        MAIN_LOOPER_HANDLER = mainLooperHandler;
    }

    public Context getAppContext() {
        return mContext;
    }

    public static void postRunOnUiThread(Runnable r) {
        postRunnableByHandler(MAIN_LOOPER_HANDLER, r);
    }

    private static void postRunnableByHandler(Handler handler, Runnable r) {
        handler.post(r);
    }

    public static void removeFromUiThread(Runnable r) {
        removeRunnableFromHandler(MAIN_LOOPER_HANDLER, r);
    }

    private static void removeRunnableFromHandler(Handler handler, Runnable r) {
        handler.removeCallbacks(r);
    }

    public static void postRunOnUiThread(Runnable r, long delayMillis) {
        postRunnableByHandler(MAIN_LOOPER_HANDLER, r, delayMillis);
    }

    private static void postRunnableByHandler(Handler handler, Runnable r, long delayMillis) {
        // Zero or negative delays fall back to an immediate post, so postRunOnUiThread(r, -5)
        // behaves like postRunOnUiThread(r).
        if (delayMillis <= 0) {
            postRunnableByHandler(handler, r);
        } else {
            handler.postDelayed(r, delayMillis);
        }
    }

    public int getBatteryStatus() {
        return mBatteryStatus;
    }

    public float getCurrentPowerFloat() {
        return mCurrentPower;
    }

    public int getCurrentPower() {
        return (int) mCurrentPower;
    }

    /**
     * 是否正在充电
     */
    public boolean isCharging() {
        // Also true for a full battery on the charger, because mIsPlugged covers the full status
        // while mIsCharging does not.
        return mIsCharging || isPlugged();
    }

    /**
     * 是否连接充电器
     */
    public boolean isPlugged() {
        return mIsPlugged;
    }

    /**
     * 连接交流电
     */
    public boolean isPluggedAc() {
        // A source bit counts only while the status is charging or full; then the mask is tested,
        // so a USB-only value makes isPluggedUsb true and this false.
        return isPlugged() ? (mPluggedType & BatteryManager.BATTERY_PLUGGED_AC) == BatteryManager.BATTERY_PLUGGED_AC : false;
    }

    /**
     * 连接usb
     */
    public boolean isPluggedUsb() {
        return isPlugged() ? ((mPluggedType & BatteryManager.BATTERY_PLUGGED_USB) == BatteryManager.BATTERY_PLUGGED_USB) : false;
    }

    /**
     * 连接无线充电
     */
    public boolean isPluggedWireless() {
        return isPlugged() ? ((mPluggedType & BatteryManager.BATTERY_PLUGGED_WIRELESS) == BatteryManager.BATTERY_PLUGGED_WIRELESS) : false;
    }

    public static EventBus getGlobalEventBus() {
        return GLOBAL_EVENT_BUS;
    }

    public static void postEvent(Object eventObj) {
        GLOBAL_EVENT_BUS.post(eventObj);
    }

    /**
     * Clears the flag raised by onBootCompleted at the first battery broadcast after it; nothing
     * else in this class reads the flag.
     */
    private void statisticsOthPowOnWhenBootCompleted() {
        if (sStatisticsOthPowOnWhenBootCompleted) {
            sStatisticsOthPowOnWhenBootCompleted = false;
        }
    }

    public static void onBootCompleted() {
        sStatisticsOthPowOnWhenBootCompleted = true;
    }

    /**
     * One battery receiver per application: a second call for the same application keeps the first.
     */
    public static void initSingleton(Context context, EventBus globalEventBus, Handler mainLooperHandler) {
        // Compares application contexts by identity: any Activity of the same app reuses the
        // instance, while a different application context builds a new one that registers another
        // receiver and replaces the static bus and handler.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new QBatteryManager(context, globalEventBus, mainLooperHandler);
        }
    }

    public static QBatteryManager getInstance() {
        // Null until initSingleton has run.
        return sInstance;
    }

    public Object getAds() {
        return ads;
    }

    /**
     * The ad fields are static, so every instance and the static getAdType share one ad state.
     */
    public void setAds(Object ads) {
        QBatteryManager.ads = ads;
    }

    public boolean isAdsReady() {
        return isAdsReady;
    }

    public void setAdsReady(boolean isAdsReady) {
        // The ready event carries only null and -1, so the ad itself is reachable only through
        // getAds and getAdType, which return whatever was set before this call.
        QBatteryManager.isAdsReady = isAdsReady;
        if (!isAdsReady) {//如果 ads 没有准备好，那么置空并且把广告类型恢复默认值
            setAds(null);
            setAdType(-1);
        } else {
            //ads准备好以后，触发事件：
            postEvent(new NormalAdLoadCompleteEvent(null, -1));
        }
    }

    public static int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        QBatteryManager.adType = adType;
    }



    public boolean isChargeLockerEnable() {
        SharedPreferences sp = mContext.getSharedPreferences("sp_default_multi_process", Context.MODE_MULTI_PROCESS);
        // Reread on every call, defaulting to true, so a value written by another process replaces
        // the cached field.
        isChargeLockerEnable = sp.getBoolean("async_charger_locker_switch",true);
        return isChargeLockerEnable;
    }

    public void setChargeLockerEnable(boolean enable) {
        this.isChargeLockerEnable = enable;
        SharedPreferences sp = mContext.getSharedPreferences("sp_default_multi_process", Context.MODE_MULTI_PROCESS);
        // commit writes synchronously, so the new value is stored before the ChargeLockerHolder
        // steps run.
        sp.edit().putBoolean("async_charger_locker_switch",enable).commit();
        ChargeLockerHolder chargeLockerHolder = new ChargeLockerHolder(mContext,"",true);
        ChargeLockerHolder.setEffect(enable);
        chargeLockerHolder.applyHolder();
    }
}
