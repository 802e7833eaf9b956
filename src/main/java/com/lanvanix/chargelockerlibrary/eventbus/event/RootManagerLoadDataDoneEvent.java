package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * RootManager 数据加载完成事件
 */
public class RootManagerLoadDataDoneEvent {
}
