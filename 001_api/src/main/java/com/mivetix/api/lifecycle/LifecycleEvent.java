/*
 * Event carrying which lifecycle transition occurred; its nested Phase enum is separate from the
 * package's top-level Phase.
 */
package com.mivetix.api.lifecycle;

import com.mivetix.api.event.Event;

/**
 * Marker event for lifecycle transitions.
 */
public class LifecycleEvent implements Event {

    public enum Phase {
        PRE_INIT, INIT, POST_INIT, ENABLE, DISABLE, SHUTDOWN
    }

    private final Phase phase;

    public LifecycleEvent(Phase phase) {
        this.phase = phase;
    }

    public Phase phase() {
        return phase;
    }
}
