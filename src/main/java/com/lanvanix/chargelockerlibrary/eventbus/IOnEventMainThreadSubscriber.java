package com.lanvanix.chargelockerlibrary.eventbus;

/**
 * The interface callback for EventBus onEventMainThread.
 */
public interface IOnEventMainThreadSubscriber<T> {

    /**
     * Runs on the Android main thread, so keep the work short.
     */
    void onEventMainThread(T event);
}
