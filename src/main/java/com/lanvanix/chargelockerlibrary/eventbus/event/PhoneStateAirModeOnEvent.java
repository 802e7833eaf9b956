/*
 * Carries the airplane-mode switch state as one boolean fixed when the event is built.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus: 飞行模式开关状态
 */
public class PhoneStateAirModeOnEvent {

    private boolean mIsOn;

    public PhoneStateAirModeOnEvent(boolean isOn) {
        this.mIsOn = isOn;
    }

    public boolean isOn() {
        return mIsOn;
    }
}
