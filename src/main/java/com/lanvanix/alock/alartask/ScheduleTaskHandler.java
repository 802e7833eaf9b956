/*
 * Keeps a chain of one-shot RTC_WAKEUP alarms, one PendingIntent per action, and handles their
 * broadcasts with a receiver it registers itself. The constructor registers the receiver and arms
 * the hourly alarm when the stored now-upload flag is true, which is the default. It also arms the
 * basic and daily-active alarms 15 s out. On a daily-active broadcast it uploads only if 8 hours
 * have passed since the last stored time, then re-arms for the rest of the interval. So the chain
 * keeps running until cancel removes every alarm and the receiver.
 */
package com.lanvanix.alock.alartask;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanvanix.alock.firebase.FirebaseStatisticManager;

import java.util.Collection;
import java.util.HashMap;

/**
 * @see FirebaseStatisticManager 定时上传的部分是在此处作统一的定时器上传
 */
public final class ScheduleTaskHandler {
    private static final String SP_UPLOAD_BASIC_KEY = "sp_upload_basic_key";
    private static final String SP_UPLOAD_FAIL_KEY = "sp_upload_fail_key";
    private static final String SP_UPLOAD_ACTIVE = "sp_upload_daily_active";
    private static final String SP_UPLOAD_NOW_KEY = "sp_upload_now_key";
    private static final String SP_FILE_NAME = "statistics_sp";


    // 8 hour
    private static final long UPDATE_8_HOURS_INTERVAL = 8 * 3600000;
    // 1 hour update
    private static final long UPDATE_1_HOURS_INTERVAL = 1 * 3600000;
    // auto check update interval
    private static final long AUTO_CHECK_DELAY = 1000 * 15;

    /**
     * Used to register the receiver and to build each PendingIntent and preferences lookup.
     */
    private Context mContext;
    private TaskReceiver mReceiver;
    private AlarmManager mAlarmManager;
    /**
     * Maps each action to the PendingIntent last armed for it, so a re-arm or cancel can find and
     * remove the earlier alarm.
     */
    private final HashMap<String, PendingIntent> mPendingHashMap = new HashMap<String, PendingIntent>(2);
    // 判断是否要立即上传
    private boolean mIsNowUpload;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public ScheduleTaskHandler(Context appContext) {
        mContext = appContext;
        mAlarmManager = (AlarmManager) appContext
                .getSystemService(Context.ALARM_SERVICE);
        //向 alarm 中注册 action 广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ICustomAction.ACTION_UPLOAD_BASIC_STATIC);
        filter.addAction(ICustomAction.ACTION_UPLOAD_ONE_HOURE);
        filter.addAction(ICustomAction.ACTION_UPLOAD_DAILY_ACTIVE);
        // Connectivity broadcasts reach the same receiver but trigger no work there.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mReceiver = new TaskReceiver();
        mContext.registerReceiver(mReceiver, filter);
        // Read once here; later writes to the key do not change isUploadNow for this instance.
        mIsNowUpload = getDefaultSharedPreference(appContext).getBoolean(SP_UPLOAD_NOW_KEY, true);
        if (mIsNowUpload) {
            startAlarmTask(UPDATE_1_HOURS_INTERVAL,
                    ICustomAction.ACTION_UPLOAD_ONE_HOURE);
        }
        // 启动后延迟检测上传
        startAlarmTask(AUTO_CHECK_DELAY, ICustomAction.ACTION_UPLOAD_BASIC_STATIC);
        startAlarmTask(AUTO_CHECK_DELAY,
                ICustomAction.ACTION_UPLOAD_DAILY_ACTIVE);
    }

    public static SharedPreferences getDefaultSharedPreference(Context context) {
        // All schedule timestamps and the fail flag share this one private file.
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    private void startAlarmTask(long delay, final String action) {
        try {
            // -1 means no extra intent flags.
            startAlarmTask(delay, action, -1);
        } catch (Exception e) {
        }
    }

    private void startAlarmTask(long delay, final String action, int flag) {
        try {
            // Drops any alarm this object armed for the action before arming a new one, so each
            // action has at most one pending alarm.
            cancelPendingIntent(action);
            // Wall-clock trigger time, matching RTC_WAKEUP; the alarm wakes the device and fires
            // once.
            long triggerTime = System.currentTimeMillis() + delay;
            Intent intent = new Intent(action);
            if (flag != -1) {
                intent.setFlags(flag);
            }
            PendingIntent sender = PendingIntent
                    .getBroadcast(mContext, 0, intent, 0);
            // Cancelling by the matching PendingIntent also clears an alarm for the same action
            // that was not recorded in the map.
            mAlarmManager.cancel(sender);
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
            mPendingHashMap.put(action, sender);
        } catch (Exception e) {
        }
    }

    /**
     * Stops the whole chain by cancelling every stored alarm, emptying the map and unregistering
     * the receiver; a receiver can be unregistered only once, so a second call throws from
     * unregisterReceiver.
     */
    public synchronized void cancel() {
        Collection<PendingIntent> collection = mPendingHashMap.values();
        for (PendingIntent pInent : collection) {
            mAlarmManager.cancel(pInent);
        }
        mPendingHashMap.clear();
        mContext.unregisterReceiver(mReceiver);
    }

    public synchronized void cancelPendingIntent(String action) {
        // AlarmManager.cancel throws on null, so only an action scheduled before is cancelled.
        if (mPendingHashMap != null && mAlarmManager != null && mPendingHashMap.containsKey(action)) {
            mAlarmManager.cancel(mPendingHashMap.get(action));
            mPendingHashMap.remove(action);
        }
    }

    private class TaskReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A null action makes the equals calls throw; the catch below logs it and the
            // broadcast is ignored.
            String action = intent.getAction();
            Log.i("TaskReceiver", "action = " + action);
            try {
                // 只有日活的action会触发上传
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                } else if (action.equals(ICustomAction.ACTION_UPLOAD_BASIC_STATIC)) {
                } else if (action.equals(ICustomAction.ACTION_UPLOAD_ONE_HOURE)) {
                } else if (action.equals(ICustomAction.ACTION_UPLOAD_DAILY_ACTIVE)) {
                    // This call also re-arms the next daily-active alarm.
                    uploadActiveStasticsData();
                }
            } catch (Exception e) {
                Log.i("statistics", "TaskReceiver onReceive err, action = "
                        + action);
            }
        }
    }

    private void uploadStaticWhileFail() {
        SharedPreferences sp = getDefaultSharedPreference(mContext);
        boolean uploadFailed = sp.getBoolean(SP_UPLOAD_FAIL_KEY, false);
        if (uploadFailed) {
            sp.edit().putBoolean(SP_UPLOAD_FAIL_KEY, false).commit();
            doUploadBasicInfo();
        }
    }

    private void doUploadBasicInfo() {
        SharedPreferences sp = getDefaultSharedPreference(mContext);
        sp.edit().putBoolean(SP_UPLOAD_FAIL_KEY, true).commit();
        long current = System.currentTimeMillis();
        long lastTime = getLastTimeByName(SP_UPLOAD_BASIC_KEY);
        long subTime = current - lastTime;
        long delayTime = UPDATE_8_HOURS_INTERVAL;
        // Never stored, already due, or a clock that went backwards (subTime <= 0) stores now and
        // waits a full 8 h; otherwise the alarm waits only the rest of the interval.
        if (lastTime == 0 || subTime >= UPDATE_8_HOURS_INTERVAL
                || subTime <= 0) {
            setLastTimeByName(SP_UPLOAD_BASIC_KEY, current);
        } else {
            delayTime = delayTime - subTime;
        }
        startAlarmTask(delayTime, ICustomAction.ACTION_UPLOAD_BASIC_STATIC);
    }

    private long getLastTimeByName(String spKey) {
        SharedPreferences sp = getDefaultSharedPreference(mContext);
        sp.edit().putBoolean(SP_UPLOAD_FAIL_KEY, true).commit();
        // 0 is the never-stored value that both schedule paths check for.
        long lastTime = (sp != null) ? sp.getLong(spKey, 0) : 0;
        return lastTime;
    }

    private void setLastTimeByName(String spKey, long timeStamp) {
        SharedPreferences sp = getDefaultSharedPreference(mContext);
        if (sp != null) {
            sp.edit().putLong(spKey, timeStamp).commit();
        }
    }

    private void uploadActiveStasticsData() {
        long current = System.currentTimeMillis();
        long lastTime = getLastTimeByName(SP_UPLOAD_ACTIVE);
        // Example: a last upload 3 h ago gives subTime 3 h, which is not due, so delayTime becomes
        // 8 h - 3 h = 5 h and nothing is uploaded.
        long subTime = current - lastTime;
        long delayTime = UPDATE_8_HOURS_INTERVAL;
        // 若有到上传时间则上传新数据
        if (lastTime == 0 || subTime >= UPDATE_8_HOURS_INTERVAL
                || subTime <= 0) {
            //上传数据
            FirebaseStatisticManager.uploadFirebaseDailyActive();
            // Stored only after the upload call, so the next alarm is a full 8 h away.
            setLastTimeByName(SP_UPLOAD_ACTIVE, current);
        } else {
            delayTime = delayTime - subTime;
        }
        // Re-arming on both paths keeps the chain going; without it the daily-active alarm would
        // fire once and stop.
        startAlarmTask(delayTime, ICustomAction.ACTION_UPLOAD_DAILY_ACTIVE);
    }

    /**
     * 判断是否要立即上传
     *
     * @return isNowUpload
     */
    public boolean isUploadNow() {
        return mIsNowUpload;
    }
}
