/*
 * Carries the GPRS switch state as one boolean fixed at construction and read through isEnabled.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus: GPRS开关状态
 */
public class PhoneStateGPRSEnabledEvent {

    private boolean mIsEnabled;

    public PhoneStateGPRSEnabledEvent(boolean isEnabled) {
        this.mIsEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }
}
