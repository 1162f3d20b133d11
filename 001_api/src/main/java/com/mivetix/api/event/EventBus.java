package com.mivetix.api.event;

import java.util.function.Consumer;

/**
 * Event bus dispatching events to registered listeners.
 */
public interface EventBus {

    /**
     * Register a listener for a specific event type at a given priority.
     *
     * @param eventType the event class to listen for
     * @param priority  priority slot
     * @param listener  the callback
     */
    <T extends Event> void register(Class<T> eventType, EventPriority priority, Consumer<T> listener);

    /**
     * Register a listener at the default priority.
     */
    <T extends Event> void register(Class<T> eventType, Consumer<T> listener);

    /**
     * Unregister a listener.
     */
    <T extends Event> void unregister(Class<T> eventType, Consumer<T> listener);

    /**
     * Post an event and fire all registered listeners.
     *
     * @param event the event to post
     * @return the event (possibly modified by listeners or cancelled)
     */
    <T extends Event> T post(T event);

    /**
     * Post an event with a specific priority.
     *
     * @param event    the event to post
     * @param priority the priority
     * @return the event
     */
    <T extends Event> T post(T event, EventPriority priority);

    /**
     * Clear all listeners.
     */
    void clear();

    /**
     * Number of registered listeners.
     */
    int listenerCount();
}
