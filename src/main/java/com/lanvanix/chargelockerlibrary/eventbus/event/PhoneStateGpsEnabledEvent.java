/*
 * Carries the GPS switch state as one boolean fixed at construction and read through isEnabled.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 *  Event: GPS开关状态
 */
public class PhoneStateGpsEnabledEvent {

    private boolean mIsEnabled;

    public PhoneStateGpsEnabledEvent(boolean isEnabled) {
        this.mIsEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }
}
