package com.lanvanix.chargelockerlibrary.eventbus;

/**
 * The interface callback for EventBus onEvent.
 */
public interface IOnEventSubscriber<T> {

    /**
     * When T type of event come in, will notify the method.
     * <p>
     * Notice : The method's name must named onEvent, or EventBus will not call;
     */
    void onEvent(T event);
}
