/*
 * Carries a flag for adding to or removing from the app-lock ignore list, plus the object that
 * posted the event.
 */
package com.lanvanix.chargelockerlibrary.eventbus.event;

/**
 * 将应用锁设置为忽略的事件
 */
public class AppIgnoreListEvent {

    public boolean mIsAdd;

    // 事件触发者
    public Object mTrigger;

    public AppIgnoreListEvent(boolean addOrRemove, Object trigger) {
        this.mIsAdd = addOrRemove;
        this.mTrigger = trigger;
    }
}
