package com.mivetix.api.event;

/** Priority levels for event listeners. */
public enum EventPriority {
    /**
     * Declared highest first; reordering changes ordinal() and natural ordering.
     */
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
