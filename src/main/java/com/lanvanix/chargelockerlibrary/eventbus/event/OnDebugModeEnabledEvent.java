package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event Bus：开启Debug模式
 */
public class OnDebugModeEnabledEvent {
}
