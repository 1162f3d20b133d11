package com.mivetix.api.scheduler;

import java.util.concurrent.TimeUnit;

/**
 * Advanced task scheduler with multi-threaded execution and rendering thread support.
 *
 * <p>Tasks can be scheduled with delays, periods, and priorities.
 * Supports execution on the main thread for game tick synchronization
 * and the render thread for GPU operations.
 */
public interface Scheduler {

    /**
     * Schedules a task to run after a delay.
     *
     * @param task        The task to execute
     * @param delay       Delay in the specified time unit
     * @param timeUnit    The time unit
     * @return The scheduled task handle
     */
    Task schedule(Runnable task, long delay, TimeUnit timeUnit);

    /**
     * Schedules a task to run repeatedly.
     *
     * @param task          The task to execute
     * @param initialDelay  Initial delay in the specified time unit
     * @param period        Period in the specified time unit
     * @param timeUnit      The time unit
     * @return The scheduled task handle
     */
    Task schedule(Runnable task, long initialDelay, long period, TimeUnit timeUnit);

    /**
     * Schedules a task to run on the main game thread at a specific tick.
     *
     * @param task  The task to execute
     * @param tick  The target game tick
     * @return The scheduled task handle
     */
    Task scheduleAtTick(Runnable task, long tick);

    /**
     * Schedules a task to run repeatedly on the main game thread.
     *
     * @param task           The task to execute
     * @param initialTick    Initial tick delay
     * @param tickInterval   Tick interval between executions
     * @return The scheduled task handle
     */
    Task scheduleAtTick(Runnable task, long initialTick, long tickInterval);

    /**
     * Schedules a task to run on the render thread.
     *
     * @param task The task to execute
     * @return The scheduled task handle
     */
    Task scheduleOnRender(Runnable task);

    /**
     * Schedules a task to run on the render thread at a specific frame.
     *
     * @param task        The task to execute
     * @param frameOffset Frame offset from now
     * @return The scheduled task handle
     */
    Task scheduleOnFrame(Runnable task, int frameOffset);

    /**
     * Executes a task immediately on the next available thread.
     *
     * @param task The task to execute
     */
    void execute(Runnable task);

    /**
     * Executes a task immediately on the main game thread.
     *
     * @param task The task to execute
     */
    void executeOnMain(Runnable task);

    /**
     * Executes a task immediately on the render thread.
     *
     * @param task The task to execute
     */
    void executeOnRender(Runnable task);

    /**
     * Executes a task immediately on any available worker thread.
     *
     * @param task The task to execute
     */
    void executeAsync(Runnable task);

    /**
     * Cancels all pending tasks.
     */
    void cancelAll();

    /**
     * Returns the number of pending tasks.
     *
     * @return Pending task count
     */
    int pendingTasks();
}
