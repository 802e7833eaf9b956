package com.lanvanix.chargelockerlibrary.eventbus;

/**
 * The interface callback for EventBus onEventAsync.
 */
public interface IOnEventAsyncSubscriber<T> {
    
    /**
     * EventBus calls this on a pool thread, never on the posting thread.
     */
    void onEventAsync(T event);
}
