/*
 * Splits tasks by clock: TIME tasks go to a ScheduledThreadPoolExecutor, while TICK and FRAME
 * tasks wait in the shared pending queue until tick() or frame() advances its counter and runDue
 * runs those whose due count has been reached. Every handle is a TaskImpl whose run logs failures,
 * removes one-shot tasks from pending when done, and honours cancellation. cancel and cancelAll
 * take tasks out of pending and cancel any executor future.
 */
package com.mivetix.core.scheduler;

import com.mivetix.api.scheduler.Scheduler;
import com.mivetix.api.scheduler.Task;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs timed and async tasks on a pool of daemon worker threads, and tick and frame tasks on
 * whichever thread calls {@link #tick()} or {@link #frame()}: the host's game loop calls tick()
 * on its main thread once per game tick and frame() on its render thread once per frame. A task
 * that throws is logged; a repeating one keeps running.
 */
public class SchedulerImpl implements Scheduler {

    private static final Logger log = LoggerFactory.getLogger(SchedulerImpl.class);

    private enum Clock { TIME, TICK, FRAME }

    private final ScheduledThreadPoolExecutor workers;
    /** Tasks not yet finished or cancelled, in the order they were scheduled. */
    private final Queue<TaskImpl> pending = new ConcurrentLinkedQueue<>();
    private final AtomicLong ticks = new AtomicLong();
    private final AtomicLong frames = new AtomicLong();
    private final AtomicLong nextId = new AtomicLong();

    /**
     * Creates a scheduler whose worker threads are daemons, so they never keep the JVM alive.
     */
    public SchedulerImpl() {
        AtomicInteger threads = new AtomicInteger();
        // Half the processors, with a floor of two: 8 processors give 4 threads, while 2 or 3 give
        // 2.
        workers = new ScheduledThreadPoolExecutor(Math.max(2, Runtime.getRuntime().availableProcessors() / 2), r -> {
            Thread t = new Thread(r, "mivetix-scheduler-" + threads.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        // Cancelled timed tasks leave the work queue at once instead of at their due time.
        workers.setRemoveOnCancelPolicy(true);
    }

    /**
     * Runs {@code task} once on a worker after {@code delay}.
     */
    @Override
    public Task schedule(Runnable task, long delay, TimeUnit timeUnit) {
        TaskImpl handle = add(new TaskImpl(task, Clock.TIME, false, 0, 0));
        // The executor may start the task before this assignment, so run and cancel read the
        // future through a volatile field and allow it to be null.
        handle.future = workers.schedule(handle::run, delay, timeUnit);
        return handle;
    }

    /**
     * Runs {@code task} on a worker after {@code initialDelay}, then every {@code period}
     * until cancelled.
     */
    @Override
    public Task schedule(Runnable task, long initialDelay, long period, TimeUnit timeUnit) {
        TaskImpl handle = add(new TaskImpl(task, Clock.TIME, true, 0, 0));
        // TaskImpl.run catches RuntimeException, so a failing body never reaches the executor,
        // which would otherwise suppress every later run of a fixed-rate task.
        handle.future = workers.scheduleAtFixedRate(handle::run, initialDelay, period, timeUnit);
        return handle;
    }

    /**
     * Runs {@code task} once in the {@code tick}-th {@link #tick()} call from now (the next one
     * when {@code tick} is 0 or 1).
     */
    @Override
    public Task scheduleAtTick(Runnable task, long tick) {
        // Due is an absolute tick count: with ticks at 10 and tick 3, due is 13, so the task runs
        // in the third tick() call; offsets of 0 or less become 1.
        return add(new TaskImpl(task, Clock.TICK, false, ticks.get() + Math.max(1, tick), 0));
    }

    /**
     * Runs {@code task} in the {@code initialTick}-th {@link #tick()} call from now, then every
     * {@code tickInterval} ticks until cancelled.
     */
    @Override
    public Task scheduleAtTick(Runnable task, long initialTick, long tickInterval) {
        // With ticks at 10, initialTick 2 and interval 5, the task runs when the count reaches 12,
        // 17, 22 and so on; an interval below 1 becomes 1, meaning every tick.
        return add(new TaskImpl(task, Clock.TICK, true, ticks.get() + Math.max(1, initialTick), Math.max(1, tickInterval)));
    }

    /**
     * Runs {@code task} once in the next {@link #frame()} call.
     */
    @Override
    public Task scheduleOnRender(Runnable task) {
        return scheduleOnFrame(task, 1);
    }

    /**
     * Runs {@code task} once in the {@code frameOffset}-th {@link #frame()} call from now (the
     * next one when the offset is 0 or 1).
     */
    @Override
    public Task scheduleOnFrame(Runnable task, int frameOffset) {
        return add(new TaskImpl(task, Clock.FRAME, false, frames.get() + Math.max(1, frameOffset), 0));
    }

    /**
     * Runs {@code task} on a worker thread as soon as one is free.
     */
    @Override
    public void execute(Runnable task) {
        executeAsync(task);
    }

    /**
     * Runs {@code task} in the next {@link #tick()} call.
     */
    @Override
    public void executeOnMain(Runnable task) {
        scheduleAtTick(task, 1);
    }

    /**
     * Runs {@code task} in the next {@link #frame()} call.
     */
    @Override
    public void executeOnRender(Runnable task) {
        scheduleOnRender(task);
    }

    /**
     * Runs {@code task} on a worker thread as soon as one is free.
     */
    @Override
    public void executeAsync(Runnable task) {
        // This TaskImpl is never added to pending, so pendingTasks does not count it and cancelAll
        // cannot reach it; its run still logs failures, and its pending.remove finds nothing.
        workers.execute(new TaskImpl(task, Clock.TIME, false, 0, 0)::run);
    }

    /**
     * Cancels every pending task, so none of them runs again. A task already running finishes.
     */
    @Override
    public void cancelAll() {
        int cancelled = 0;
        // The queue's iterator is weakly consistent, so tasks added or removed during the loop
        // neither throw nor block, and a task added meanwhile may be missed.
        for (TaskImpl task : pending) {
            if (task.cancel()) {
                cancelled++;
            }
        }
        log.info("Cancelled {} pending tasks", cancelled);
    }

    /**
     * Returns the number of tasks scheduled and not yet finished or cancelled; a repeating task
     * stays pending until cancelled.
     */
    @Override
    public int pendingTasks() {
        return pending.size();
    }

    /**
     * Advances the tick count by one and runs, on the calling thread, the tick tasks now due.
     */
    public void tick() {
        runDue(Clock.TICK, ticks.incrementAndGet());
    }

    /**
     * Advances the frame count by one and runs, on the calling thread, the frame tasks now due.
     */
    public void frame() {
        runDue(Clock.FRAME, frames.incrementAndGet());
    }

    /**
     * Runs on the caller's thread. A task scheduled from inside a body gets a due of at least now
     * + 1, so it never runs in the same call, even if the iterator reaches it.
     */
    private void runDue(Clock clock, long now) {
        for (TaskImpl task : pending) {
            if (task.clock == clock && task.due <= now) {
                // Due is advanced before the body runs, so a repeating task's next slot is fixed
                // even if the body throws; a one-shot task has interval 0, and run then removes
                // it.
                task.due += task.interval;
                task.run();
            }
        }
    }

    private TaskImpl add(TaskImpl task) {
        pending.add(task);
        return task;
    }

    /** A scheduled task; {@code due} and {@code interval} count ticks or frames. */
    private final class TaskImpl implements Task {

        private final String id = "task-" + nextId.incrementAndGet();
        private final Runnable body;
        private final Clock clock;
        private final boolean repeating;
        private final long interval;
        private final AtomicBoolean cancelled = new AtomicBoolean();
        private volatile long due;
        private volatile boolean running;
        private volatile boolean finished;
        private volatile Future<?> future;

        TaskImpl(Runnable body, Clock clock, boolean repeating, long due, long interval) {
            this.body = body;
            this.clock = clock;
            this.repeating = repeating;
            this.due = due;
            this.interval = interval;
        }

        /**
         * Called from executor threads and from the tick or frame thread alike; the finally block
         * removes one-shot tasks from pending even when the body throws.
         */
        void run() {
            if (cancelled.get()) {
                // Covers a cancel that came before the future was set: stop the repeats here.
                Future<?> f = future;
                if (f != null) {
                    f.cancel(false);
                }
                return;
            }
            running = true;
            try {
                body.run();
            } catch (RuntimeException e) {
                log.error("Task {} failed", id, e);
            } finally {
                running = false;
                if (!repeating) {
                    finished = true;
                    pending.remove(this);
                }
            }
        }

        @Override
        public String id() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled.get();
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        /** Stops the task from running again; false when it had already finished or been cancelled. */
        @Override
        public boolean cancel() {
            // finished is checked first, so a completed one-shot task reports false; compareAndSet
            // lets only one of several concurrent cancel calls do the removal and return true.
            if (finished || !cancelled.compareAndSet(false, true)) {
                return false;
            }
            pending.remove(this);
            Future<?> f = future;
            if (f != null) {
                // cancel(false) does not interrupt a body already running; it only stops further
                // executions, as cancelAll promises.
                f.cancel(false);
            }
            return true;
        }

        @Override
        public boolean isRepeating() {
            return repeating;
        }
    }
}
