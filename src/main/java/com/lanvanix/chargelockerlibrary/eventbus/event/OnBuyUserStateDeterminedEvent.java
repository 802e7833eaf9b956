package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 购买用户状态已确定
 */

public class OnBuyUserStateDeterminedEvent {
}
