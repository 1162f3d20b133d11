package com.mivetix.api.scheduler;

/**
 * Handle for a scheduled task.
 *
 * <p>Allows cancellation and status checking of scheduled operations.
 */
public interface Task {

    /**
     * Returns the unique task identifier.
     *
     * @return The task ID
     */
    String id();

    /**
     * Returns whether the task has been cancelled.
     *
     * @return {@code true} if cancelled
     */
    boolean isCancelled();

    /**
     * Returns whether the task is currently running.
     *
     * @return {@code true} if running
     */
    boolean isRunning();

    /**
     * Cancels the task.
     *
     * @return {@code true} if successfully cancelled
     */
    boolean cancel();

    /**
     * Returns whether this is a repeating task.
     *
     * @return {@code true} if repeating
     */
    boolean isRepeating();
}
