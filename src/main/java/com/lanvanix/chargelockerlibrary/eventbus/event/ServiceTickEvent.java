/*
 * The single shared INSTANCE is the only tick event, since the constructor is private.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * Service 定时触发事件
 */

public class ServiceTickEvent {

    private ServiceTickEvent() {

    }

    public static final ServiceTickEvent INSTANCE = new ServiceTickEvent();

}
