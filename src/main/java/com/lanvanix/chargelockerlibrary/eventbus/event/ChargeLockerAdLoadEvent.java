package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 充电锁广告加载完成事件。
 */
public class ChargeLockerAdLoadEvent {
}
