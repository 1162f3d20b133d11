package com.mivetix.core.social.events;

/**
 * Social event data, created in the store phase of bootstrap and handed to
 * {@link EventManager}. No caller uses a member yet.
 */
public class EventStore {

    /** Creates an empty instance. */
    public EventStore() {
    }
}
