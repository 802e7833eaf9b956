package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus: 是否是新用户发生了变化
 */
public class OnNewUserChangedEvent {
}
