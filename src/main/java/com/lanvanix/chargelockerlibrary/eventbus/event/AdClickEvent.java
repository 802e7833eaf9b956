package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus：点击了广告
 */
public class AdClickEvent {
}
