package com.lanvanix.chargelockerlibrary.eventbus;

/**
 * The interface callback for EventBus onEventBackgroundThread.
 */
public interface IOnEventBackgroundThreadSubscriber<T> {

    /**
     * Runs on the posting thread if that is not main; otherwise on a background thread.
     */
    void onEventBackgroundThread(T event);
}
