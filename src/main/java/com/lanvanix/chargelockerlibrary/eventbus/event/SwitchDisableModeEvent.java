/*
 * Event object carrying one int mode, set in the constructor and read through getMode.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

public class SwitchDisableModeEvent {

    private int mMode = 0;

    public int getMode() {
        return mMode;
    }

    public SwitchDisableModeEvent(int mode) {
        mMode = mode;
    }
}
