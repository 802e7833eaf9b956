/*
 * Wraps an EventBus and records each subscriber it registers, so that one unregisterAll call can
 * release them all. Every register variant skips any object the bus already reports as registered;
 * such an object is neither registered again nor tracked, so unregisterAll leaves it alone. The
 * no-argument constructor and newInstance bind to the global bus returned by QBatteryManager.
 * After unregisterAll the list is empty and the proxy can be reused.
 */
package com.lanvanix.chargelockerlibrary.eventbus;

import com.lanvanix.chargelockerlibrary.QBatteryManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * EventBus 注册辅助类
 */
public class EventRegisterProxy {

    /**
     * Reads and writes of this list are synchronized on the list itself, in addSubscriber and
     * unregisterAll.
     */
    private final List<Object> mSubscribers = 
        new ArrayList<>();
    private EventBus mEventBus;

    public EventRegisterProxy(EventBus eventBus) {
        mEventBus = eventBus;
    }

    public EventRegisterProxy() {
        this(QBatteryManager.getGlobalEventBus());
    }

    public void register(Object... subscriber) {
        for (Object aSubscriber : subscriber) {
            if (!mEventBus.isRegistered(aSubscriber)) {
                mEventBus.register(aSubscriber);
                addSubscriber(aSubscriber);
            }
        }
    }

    /**
     * prioritys[i] is the priority for subscriber[i]. The lengths are compared before any
     * registration, so two subscribers with {1} throw and register neither.
     */
    public void register(int[] prioritys, Object... subscriber) {
        if (subscriber.length != prioritys.length) {
            throw new IllegalArgumentException("prioritys.length should be same with subscriber.length!");
        }
        for (int i = 0, size = subscriber.length; i < size; i++) {
            Object aSubscriber = subscriber[i];
            if (!mEventBus.isRegistered(aSubscriber)) {
                mEventBus.register(aSubscriber, prioritys[i]);
                addSubscriber(aSubscriber);
            }
        }
    }

    /**
     * Sticky registration under EventBus also delivers the last posted sticky event of each
     * subscribed type right away.
     */
    public void registerSticky(Object... subscriber) {
        for (Object aSubscriber : subscriber) {
            if (!mEventBus.isRegistered(aSubscriber)) {
                mEventBus.registerSticky(aSubscriber);
                addSubscriber(aSubscriber);
            }
        }
    }

    public void registerSticky(int[] prioritys, Object... subscriber) {
        if (subscriber.length != prioritys.length) {
            throw new IllegalArgumentException("prioritys.length should be same with subscriber.length!");
        }
        for (int i = 0, size = subscriber.length; i < size; i++) {
            Object aSubscriber = subscriber[i];
            if (!mEventBus.isRegistered(aSubscriber)) {
                mEventBus.registerSticky(aSubscriber, prioritys[i]);
                addSubscriber(aSubscriber);
            }
        }
    }

    public void unregisterAll() {
        synchronized (mSubscribers) {
            for (Object subscriber : mSubscribers) {
                mEventBus.unregister(subscriber);
            }
            mSubscribers.clear();
        }
    }

    private void addSubscriber(Object o) {
        synchronized (mSubscribers) {
            mSubscribers.add(o);
        }
    }

    public static EventRegisterProxy newInstance() {
        return new EventRegisterProxy();
    }
}
