/*
 * Reports a charging-status transition as previous and current integer codes. The private
 * constructor and setters mean these values are set only through getInstance.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 电池充电状态变化事件
 */
public class OnBatteryStatusChangedEvent {

    private int mPreviousStatus;
    private int mCurrentStatus;

    private OnBatteryStatusChangedEvent() {
    }

    /**
     * 获得先前状态
     */
    public int getPreviousStatus() {
        return mPreviousStatus;
    }

    private void setPreviousStatus(int previousStatus) {
        this.mPreviousStatus = previousStatus;
    }

    /**
     * 获得当前状态
     */
    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    private void setCurrentStatus(int currentStatus) {
        this.mCurrentStatus = currentStatus;
    }

    /**
     * Unlike the power-change event, this factory builds a new object on each call. Each posted
     * event therefore keeps its own pair of statuses, even when a receiver holds it across later
     * posts.
     */
    public static OnBatteryStatusChangedEvent getInstance(int previousStatus, int currentStatus) {
        OnBatteryStatusChangedEvent instance = new OnBatteryStatusChangedEvent();
        instance.setPreviousStatus(previousStatus);
        instance.setCurrentStatus(currentStatus);
        return instance;
    }

}
