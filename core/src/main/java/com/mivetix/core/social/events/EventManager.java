/*
 * Keeps the EventStore handed to it at construction and exposes no operations over it.
 */
package com.mivetix.core.social.events;

import java.util.Objects;

/**
 * Social event system over an {@link EventStore}, created in the social phase of bootstrap.
 * No caller uses a member yet. Unrelated to the api event bus.
 */
public class EventManager {

    private final EventStore store;

    /**
     * Creates the manager over the given store.
     *
     * @param store the shared store, not null
     */
    public EventManager(EventStore store) {
        // A null store throws NullPointerException naming "store" here, so the field is never null
        // afterwards.
        this.store = Objects.requireNonNull(store, "store");
    }
}
