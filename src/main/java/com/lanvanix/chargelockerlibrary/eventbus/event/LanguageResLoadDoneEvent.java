package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 加载完所有语言之后的广播事件
 */
public class LanguageResLoadDoneEvent {
}
