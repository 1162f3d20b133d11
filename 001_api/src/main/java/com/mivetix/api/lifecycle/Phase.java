package com.mivetix.api.lifecycle;

/** Lifecycle phase of the client. */
public enum Phase {
    /**
     * CONSTRUCTED has no counterpart in LifecycleEvent.Phase, whose enable/disable names also
     * differ.
     */
    CONSTRUCTED,
    PRE_INIT,
    INIT,
    POST_INIT,
    ENABLED,
    DISABLED,
    SHUTDOWN
}
