package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Event: 隐私条款确认页面关闭了
 */
public class PrivacyConfirmClosedEvent {

}
