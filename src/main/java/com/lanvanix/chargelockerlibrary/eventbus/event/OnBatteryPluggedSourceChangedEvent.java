package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus: Battery Plugged Source Changed.
 */
public class OnBatteryPluggedSourceChangedEvent {
}
