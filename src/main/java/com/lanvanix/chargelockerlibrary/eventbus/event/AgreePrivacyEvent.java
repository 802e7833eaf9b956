package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 同意隐私条款的事件
 */
public class AgreePrivacyEvent {
}
