package com.mivetix.api.scheduler;

/**
 * Task priority levels for scheduling order.
 */
public enum TaskPriority {
    /** Critical - executed before all others */
    CRITICAL,
    /** High priority - executed before normal tasks */
    HIGH,
    /** Normal priority - default */
    NORMAL,
    /** Low priority - executed after normal tasks */
    LOW,
    /** Idle priority - executed only when system is idle */
    IDLE
}
