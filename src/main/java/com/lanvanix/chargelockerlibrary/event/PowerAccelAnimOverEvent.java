package com.lanvanix.chargelockerlibrary.event;

/**
 * Power 加速动画结束了.
 */
public class PowerAccelAnimOverEvent {
}
