/*
 * Only two instances exist, the constants AT_HOME_ON and AT_HOME_OFF, because the constructor is
 * private. Senders post one of them, and receivers read isAtHome.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus: 用户是否在Home的状态变化
 */
public class OnHomeStateChangedEvent {
    public static final OnHomeStateChangedEvent AT_HOME_ON = new OnHomeStateChangedEvent(true);
    public static final OnHomeStateChangedEvent AT_HOME_OFF = new OnHomeStateChangedEvent(false);

    private final boolean mIsAtHome;

    private OnHomeStateChangedEvent(boolean isAtHome) {
        this.mIsAtHome = isAtHome;
    }

    public boolean isAtHome() {
        return mIsAtHome;
    }
}
