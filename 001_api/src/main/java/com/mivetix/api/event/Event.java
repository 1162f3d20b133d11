package com.mivetix.api.event;

/**
 * Base event interface for the client event bus.
 * Implement this for custom events or use the concrete implementations.
 */
public interface Event {

    /**
     * Whether this event can be cancelled. Default false.
     */
    default boolean isCancellable() { return false; }

    /**
     * Whether this event has been cancelled. Default false.
     */
    default boolean isCancelled() { return false; }
}
