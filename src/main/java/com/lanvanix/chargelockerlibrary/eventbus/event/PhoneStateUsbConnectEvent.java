/*
 * Carries the USB connection state as one boolean fixed at construction and read through
 * isConnected.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus: Usb Connect
 */
public class PhoneStateUsbConnectEvent {

    private boolean mIsConnected;

    public PhoneStateUsbConnectEvent(boolean isConnected) {
        this.mIsConnected = isConnected;
    }

    public boolean isConnected() {
        return mIsConnected;
    }
}
