/*
 * Reuses one lazily created instance to report a change in power level as a previous and a current
 * float value.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 电量变化事件
 */

public class OnBatteryPowerChangedEvent {

    private static OnBatteryPowerChangedEvent sInstance;

    private float mCurrPower;
    private float mPrePower;

    private OnBatteryPowerChangedEvent() {

    }

    /**
     * 重复使用一个实例对象
     *
     * @param prePower  变化前电量
     * @param currPower 变化后电量
     */
    public static OnBatteryPowerChangedEvent getInstance(float prePower, float currPower) {
        // The instance is created on the first call, and every later call rewrites that same
        // object. So a receiver holding it after posts (50, 51) and then (51, 52) reads only 51
        // and 52.
        if (null == sInstance) {
            sInstance = new OnBatteryPowerChangedEvent();
        }
        sInstance.mPrePower = prePower;
        sInstance.mCurrPower = currPower;
        return sInstance;
    }

    public float getCurrPower() {
        return mCurrPower;
    }

    public float getPrePower() {
        return mPrePower;
    }
}
