/*
 * Carries the charge-setting switch state as one boolean fixed at construction and read through
 * isSwitch.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 充电设置数据变更事件
 */
public class SettingChargeChangeEvent {

    // true - 打开状态,
    // false - 关闭状态
    private boolean mSwitch;

    public SettingChargeChangeEvent(boolean chargeSwitch) {
        this.mSwitch = chargeSwitch;
    }

    public boolean isSwitch() {
        return mSwitch;
    }
}
