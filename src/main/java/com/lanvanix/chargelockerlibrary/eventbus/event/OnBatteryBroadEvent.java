/*
 * Reuses one shared instance as a broadcast-like event holding the latest BatteryBean.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

import com.lanvanix.chargelockerlibrary.data.BatteryBean;

/**
 * 相当于一个广播事件
 */
public class OnBatteryBroadEvent {

    private static final OnBatteryBroadEvent INSTANCE = new OnBatteryBroadEvent();
    private BatteryBean mBean;

    private OnBatteryBroadEvent() {

    }

    /**
     * 获得对象，并放入电池信息
     */
    public static OnBatteryBroadEvent getInstance(BatteryBean bean) {
        // Each call overwrites the bean on that same object, so a receiver that keeps the event
        // sees later beans.
        INSTANCE.mBean = bean;
        return INSTANCE;
    }

    public BatteryBean getBatteryBean() {
        return mBean;
    }

}
