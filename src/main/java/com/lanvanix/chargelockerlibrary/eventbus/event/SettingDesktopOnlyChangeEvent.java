package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 设置只显示桌面发生了变化
 */
public class SettingDesktopOnlyChangeEvent {
}
