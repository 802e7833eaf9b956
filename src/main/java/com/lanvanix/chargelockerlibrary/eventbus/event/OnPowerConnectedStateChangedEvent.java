package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus: Power Connected State Changed Event
 */
public class OnPowerConnectedStateChangedEvent {
    /**
     * true when power is connected; fixed at construction.
     */
    private boolean mIsConnected;

    public OnPowerConnectedStateChangedEvent(boolean connected) {
        this.mIsConnected = connected;
    }

    public boolean isConnected() {
        return mIsConnected;
    }
}
