/*
 * Carries the WiFi switch state as one boolean fixed at construction and read through isEnabled.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus: WiFi开关状态
 */
public class PhoneStateWifiEnabledEvent {

    private boolean mIsEnabled;

    public PhoneStateWifiEnabledEvent(boolean isEnabled) {
        this.mIsEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }
}
