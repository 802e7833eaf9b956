package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus: Phone State Battery Low
 * <p>
 * 电量过低
 */
public class PhoneStateBatteryLowEvent {
}
