package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 请求盒子展示信息流广告结束事件
 */
public class OnRequestedAdBoxedFinishEvent {
}
