package com.lanvanix.chargelockerlibrary.eventbus;

/**
 * Combines the four EventBus callback interfaces.
 */
public interface IEventSubscriber<T> extends IOnEventSubscriber<T>, IOnEventMainThreadSubscriber<T>,
        IOnEventBackgroundThreadSubscriber<T>, IOnEventAsyncSubscriber<T> {
}
