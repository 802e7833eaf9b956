/*
 * Plain holder for one battery reading: a timestamp, current, present charge and full charge,
 * filled either through setters or by boxBatteryBean from a parsed UEventBean. toString prints
 * each field on its own line followed by a blank line.
 */
package com.lanvanix.chargelockerlibrary.data;

public class BatteryBean {

    private long mTimeStamp;
    private boolean mIsCharging;
    private long mCurrentNow;
    private long mChargeNow;
    private long mChargeFull;

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("mTimeStamp: ").append(mTimeStamp).append("\n")
                .append("mIsCharging: ").append(mIsCharging).append("\n")
                .append("mCurrentNow: ").append(mCurrentNow).append("\n")
                .append("mChargeNow: ").append(mChargeNow).append("\n")
                .append("mChargeFull: ").append(mChargeFull).append("\n")
                .append("\n");
        return buffer.toString();
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long val) {
        mTimeStamp = val;
    }

    public boolean isCharging() {
        return mIsCharging;
    }

    public void setIsCharging(boolean val) {
        mIsCharging = val;
    }

    public long getCurrentNow() {
        return mCurrentNow;
    }

    public void setCurrentNow(long val) {
        mCurrentNow = val;
    }

    public long getChargeNow() {
        return mChargeNow;
    }

    public void setChargeNow(long val) {
        mChargeNow = val;
    }

    public long getChargeFull() {
        return mChargeFull;
    }

    public void setChargeFull(long val) {
        mChargeFull = val;
    }

    /**
     * Takes the current-based charge fields when isCurrentAvailable holds, otherwise the capacity
     * fields (FCC as full, RM as now); both paths take mCurrentNow as the current and stamp the
     * wall-clock time. Returns null when neither check passes, and leaves mIsCharging at its
     * default false. Long.parseLong throws NumberFormatException if a chosen field is null or not
     * a whole number.
     */
    public static BatteryBean boxBatteryBean(UEventBean bean) {
        BatteryBean result = null;

        if (bean.isCurrentAvailable()) {
            result = new BatteryBean();
            result.setTimeStamp(System.currentTimeMillis());
            result.setCurrentNow(Long.parseLong(bean.mCurrentNow));
            result.setChargeFull(Long.parseLong(bean.mChargeFull));
            result.setChargeNow(Long.parseLong(bean.mChargeNow));
        } else if (bean.isCapacityAvailable()) {
            result = new BatteryBean();
            result.setTimeStamp(System.currentTimeMillis());
            result.setCurrentNow(Long.parseLong(bean.mCurrentNow));
            result.setChargeFull(Long.parseLong(bean.mCapacityFCC));
            result.setChargeNow(Long.parseLong(bean.mCapacityRM));
        }

        return result;
    }
}
