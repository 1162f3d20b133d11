package com.mivetix.api.event;

/**
 * Event marker interface for cancellable events.
 */
public interface CancellableEvent extends Event {

    /**
     * Cancel this event.
     */
    void cancel();

    /**
     * Implementers must also override isCancelled, whose inherited default always returns false.
     */
    @Override
    default boolean isCancellable() {
        return true;
    }
}
