/*
 * Carries the WiFi hotspot switch state as one boolean fixed at construction and read through
 * isEnabled.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus: WiFi Ap 开关状态
 */
public class PhoneStateWifiApEnabledEvent {

    private boolean mIsEnabled;

    public PhoneStateWifiApEnabledEvent(boolean isEnabled) {
        this.mIsEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }
}
