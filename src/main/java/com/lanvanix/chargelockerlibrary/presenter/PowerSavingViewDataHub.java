/*
 * Supplies display values for the power-saving screen: weekday and month text, 24-hour time,
 * battery percentage, predicted minutes left and to full charge, and HTML sentences built from
 * string resources. It is a singleton bound to the first Context passed to getInstance.
 * Construction registers one receiver for minute ticks and phone-state changes. That receiver
 * posts a data-changed event each minute and a ringing event when the call state is ringing.
 * onDestory unregisters it, and the next getInstance registers it again. Four methods split a
 * minute count into hours and minutes the same way.
 */
package com.lanvanix.chargelockerlibrary.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;

import com.lanvanix.chargelockerlibrary.QBatteryManager;
import com.lanvanix.chargelockerlibrary.R;
import com.lanvanix.chargelockerlibrary.data.BatteryPredictor;
import com.lanvanix.chargelockerlibrary.event.PowerActivityDataChangedEvent;
import com.lanvanix.chargelockerlibrary.event.PowerPhoneRingingEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PowerSavingViewDataHub {

    public static final int MODE_CHARING_SPEED = 0; // 快充状态
    public static final int MODE_CHARING_CONTIUOUS = 1; // 慢充状态
    public static final int MODE_CHARING_TRICKLE = 2; // 涓流状态

    private static PowerSavingViewDataHub sPowerSavingViewDataHub = null;

    private Context mContext = null;
    /**
     * Both objects are reused and overwritten with the current time on each getDate or getTime
     * call, so those calls share state.
     */
    private Calendar mCurCalendar = Calendar.getInstance();
    private Date mCurDate = new Date(System.currentTimeMillis());

    /**
     * Tells getInstance whether to register again and stops unregisterReceiver from unregistering
     * twice.
     */
    private boolean mHasRegisterReceiver = false;

    // 以下的参数暂时没有接入
    private int mAccelAppCounts = 0;
    private int mAccelSavingTime = 0; // 单位分钟

    private PowerManager mPowerManager = null;

    /**
     * Handles both actions added in registerReceiver and only posts events, so listeners do any
     * refreshing.
     */
    private final BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                QBatteryManager.getGlobalEventBus().post(new PowerActivityDataChangedEvent());
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // Reads the current call state from TelephonyManager instead of from the intent;
                // only ringing posts an event.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Do nothing
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Do nothing
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        QBatteryManager.getGlobalEventBus().post(new PowerPhoneRingingEvent());
                        break;
                    default:
                        break;
                }
            }

        }

    };

    /**
     * Registers the receiver at once, so a fresh instance is already listening.
     */
    private PowerSavingViewDataHub(Context context) {
        mContext = context;
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        registerReceiver();
    }

    /**
     * The context is kept from the first call only; later calls ignore their argument and just
     * register again if onDestory had unregistered.
     */
    public static PowerSavingViewDataHub getInstance(Context context) {
        if (sPowerSavingViewDataHub == null) {
            sPowerSavingViewDataHub = new PowerSavingViewDataHub(context);
        } else if (!sPowerSavingViewDataHub.mHasRegisterReceiver) {
            sPowerSavingViewDataHub.registerReceiver();
        }

        return sPowerSavingViewDataHub;
    }

    public String getDate() {
        // For Tuesday 5 March the result is the tuesday string, ", ", the mar string and then 5.
        // Nothing is inserted between the month name and the day number.
        mCurCalendar.setTimeInMillis(System.currentTimeMillis());
        String dateString = "";
        switch (mCurCalendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dateString += mContext.getString(R.string.sunday);
                break;
            case Calendar.MONDAY:
                dateString += mContext.getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                dateString += mContext.getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                dateString += mContext.getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                dateString += mContext.getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                dateString += mContext.getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                dateString += mContext.getString(R.string.saturday);
                break;
        }

        dateString += ", ";

        switch (mCurCalendar.get(Calendar.MONTH)) {
            case Calendar.JANUARY:
                dateString += mContext.getString(R.string.jan);
                break;
            case Calendar.FEBRUARY:
                dateString += mContext.getString(R.string.feb);
                break;
            case Calendar.MARCH:
                dateString += mContext.getString(R.string.mar);
                break;
            case Calendar.APRIL:
                dateString += mContext.getString(R.string.apr);
                break;
            case Calendar.MAY:
                dateString += mContext.getString(R.string.may);
                break;
            case Calendar.JUNE:
                dateString += mContext.getString(R.string.june);
                break;
            case Calendar.JULY:
                dateString += mContext.getString(R.string.july);
                break;
            case Calendar.AUGUST:
                dateString += mContext.getString(R.string.aug);
                break;
            case Calendar.SEPTEMBER:
                dateString += mContext.getString(R.string.sept);
                break;
            case Calendar.OCTOBER:
                dateString += mContext.getString(R.string.oct);
                break;
            case Calendar.NOVEMBER:
                dateString += mContext.getString(R.string.nov);
                break;
            case Calendar.DECEMBER:
                dateString += mContext.getString(R.string.dec);
                break;
        }
        // DATE is the day of the month, 1 to 31, appended as a plain number.
        dateString += mCurCalendar.get(Calendar.DATE);

        return dateString;
    }

    public String getTime() {
        // HH gives a 24-hour clock, so 9:07 pm shows as 21:07; Locale.US fixes the digits whatever
        // the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        mCurDate.setTime(System.currentTimeMillis());
        String formatterString = formatter.format(mCurDate);

        return formatterString;
    }

    public int getPowerRate() {
        return QBatteryManager.getInstance().getCurrentPower();
    }

    public int getAvaliablePowerMinutes() {
        long leftTime = BatteryPredictor.getInstance().predictLeftMills();
        // Milliseconds to whole minutes, truncated: 5,399,999 ms gives 5399 s and then 89 minutes.
        return (int) (leftTime / 1000 / 60);
    }

    public int getAccelSavingMinutes() {
        return mAccelSavingTime;
    }

    public Spanned getPowerInstruction() {
        // For example, 95 minutes gives hour 1 and minute 35, so the text is 1, the hour unit, a
        // space, 35 and the minute unit. At 120 minutes only the hour part with a trailing space
        // is written, and at 0 the placeholder gets an empty string.
        int totalTime = (int) (BatteryPredictor.getInstance().predictFullChargeLeftMillis() / 1000 / 60);
        int hour = totalTime / 60;
        int minute = totalTime % 60;

        String timeString = "";
        if (hour > 0) {
            timeString = hour + mContext.getString(R.string.power_saving_time_unit_hour) + " ";
        }

        if (minute > 0) {
            timeString += minute + mContext.getString(R.string.power_saving_time_unit_minute);
        }

        // The time text is put into the resource's placeholder and the whole string is parsed as
        // HTML, so the resource may carry markup.
        return Html.fromHtml((mContext.getString(R.string.power_saving_charging_text, timeString)));
    }

    /**
     * Static variant returning plain text through the application context, so it needs no instance
     * and no registered receiver.
     */
    public static String getPowerInstrction2(Context context) {
        int totalTime = (int) (BatteryPredictor.getInstance().predictFullChargeLeftMillis() / 1000 / 60);
        int hour = totalTime / 60;
        int minute = totalTime % 60;

        String timeString = "";
        if (hour > 0) {
            timeString = hour + context.getApplicationContext().getString(R.string.power_saving_time_unit_hour) + " ";
        }

        if (minute > 0) {
            timeString += minute + context.getApplicationContext().getString(R.string.power_saving_time_unit_minute);
        }

        return timeString;
    }

    public Spanned getAvaliablePowerInstruction() {
        // Same split as the full-charge text, applied to the predicted minutes of battery left.
        int avaliableMinutes = getAvaliablePowerMinutes();
        int hour = avaliableMinutes / 60;
        int minute = avaliableMinutes % 60;

        String timeString = "";
        if (hour > 0) {
            timeString = hour + mContext.getString(R.string.power_saving_time_unit_hour) + " ";
        }

        if (minute > 0) {
            timeString += minute + mContext.getString(R.string.power_saving_time_unit_minute);
        }

        return Html.fromHtml((mContext.getString(R.string.power_saving_left_power_text,
                timeString)));
    }

    public Spanned getAccelResultInstruction() {
        // While mAccelAppCounts is 0 both placeholders get the int 0. The later call passes a
        // String second, so that placeholder has to format both an int and a String.
        if (mAccelAppCounts == 0) {
            // 这里为了本地化替换后显示的内容，采用后面占位符来调整显示的数字
            return Html
                    .fromHtml(mContext.getString(R.string.power_saving_accel_result_text, 0, 0));
        }
        // Comes from mAccelSavingTime, which only this class sets.
        int accelMinutes = getAccelSavingMinutes();
        int hour = accelMinutes / 60;
        int minute = accelMinutes % 60;

        String timeString = "";
        if (hour > 0) {
            timeString = hour + mContext.getString(R.string.power_saving_time_unit_hour) + " ";
        }

        if (minute > 0) {
            timeString += minute + mContext.getString(R.string.power_saving_time_unit_minute);
        }

        return Html.fromHtml(mContext.getString(R.string.power_saving_accel_result_text,
                mAccelAppCounts, timeString));
    }

    public int getPowerProcessMode() {
        // Returns the predictor's charging state unchanged; nothing here maps it onto the MODE
        // constants.
        return BatteryPredictor.getInstance().getChargingState();
    }

    public boolean isScreenOn() {
        return mPowerManager.isScreenOn();
    }

    /**
     * Does not check the flag itself; getInstance checks it before calling, so the receiver is not
     * registered twice.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Registered on the stored context, and unregisterReceiver uses that same context.
        mContext.registerReceiver(mTimeTickReceiver, filter);
        mHasRegisterReceiver = true;
    }

    private void unregisterReceiver() {
        // Android throws when unregistering a receiver that is not registered, so this guard makes
        // repeated onDestory calls harmless.
        if (mHasRegisterReceiver) {
            mContext.unregisterReceiver(mTimeTickReceiver);
            mHasRegisterReceiver = false;
        }
    }

    /**
     * Only unregisters. The singleton reference is kept, so a later getInstance returns this
     * instance and registers it again.
     */
    public void onDestory() {
        unregisterReceiver();
    }

}
