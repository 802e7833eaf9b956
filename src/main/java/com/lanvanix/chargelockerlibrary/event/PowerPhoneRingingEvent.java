package com.lanvanix.chargelockerlibrary.event;

/**
 * 有来电
 */
public class PowerPhoneRingingEvent {
}
