package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus: Battery Is Plugged Event
 * <p>
 * 启用插拔事件方式
 */
public class OnBatteryPluggedChangedEvent {
    private final boolean mPlugged;

    public OnBatteryPluggedChangedEvent(boolean plugged) {
        this.mPlugged = plugged;
    }

    public boolean isPlugged() {
        return mPlugged;
    }
}
