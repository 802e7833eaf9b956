package com.lanvanix.chargelockerlibrary.eventbus;

/**
 * A abstract event subscriber
 * <p>
 * 提供 4 个回调方法的空实现, 子类只需覆盖需要的方法.
 * <p>
 * Register/unregister your subscriber by using {@link EventRegisterProxy}.
 */
public abstract class EventSubscriber<T> implements IEventSubscriber<T> {

    /**
     * EventBus finds these callbacks by method name. Subclasses must override them, not rename
     * them; each default drops the event.
     */
    @Override
    public void onEvent(T event) {
        // do nothing
    }

    @Override
    public void onEventMainThread(T event) {
        // do nothing
    }

    @Override
    public void onEventBackgroundThread(T event) {
        // do nothing
    }

    @Override
    public void onEventAsync(T event) {
        // do nothing
    }
}
