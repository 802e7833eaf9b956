package com.lanvanix.chargelockerlibrary.event;

/**
 * Power 页面数据变化
 */
public class PowerActivityDataChangedEvent {
}
