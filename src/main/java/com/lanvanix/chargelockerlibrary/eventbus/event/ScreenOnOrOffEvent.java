/*
 * Describes a screen on or off change, together with a buy-user flag and a charge-lock status code
 * stored as a long. The constructor sets all three values.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus: 屏幕变化事件（点亮与熄灭）
 * <br>
 * <br/>true表示点亮
 * <br/>false表示熄灭
 */
public class ScreenOnOrOffEvent {

    private boolean mIsOn;
    private boolean isBuyUser = false;
    private long charglockStatus = 2L;

    public ScreenOnOrOffEvent(boolean isOn, boolean buyuser, long chargStatus) {
        this.mIsOn = isOn;
        this.isBuyUser = buyuser;
        this.charglockStatus = chargStatus;
    }

    public boolean getIsOn() {
        return mIsOn;
    }


    /**
     * These setters make the event mutable. Because EventBus hands the same posted object to every
     * receiver, a change made by one receiver is seen by the receivers that run after it.
     */
    public void setIsOn(boolean mIsOn) {
        this.mIsOn = mIsOn;
    }

    public boolean isBuyUser() {
        return isBuyUser;
    }

    public void setBuyUser(boolean buyUser) {
        isBuyUser = buyUser;
    }

    public long getCharglockStatus() {
        return charglockStatus;
    }

    public void setCharglockStatus(long charglockStatus) {
        this.charglockStatus = charglockStatus;
    }


}
