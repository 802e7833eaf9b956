/*
 * Event with no fields that signals a refresh or re-initialisation.
 */
package com.lanvanix.alock.event;

/**
 * 重新初始化
 */

public class MainFragmentRefreshEvent {

    public MainFragmentRefreshEvent() {
    }
}
