/*
 * Tests that cancelAll stops both a repeating task and a delayed task that has not run yet, and
 * that no tasks are left pending afterwards.
 */
package com.mivetix.core.scheduler;

import org.junit.jupiter.api.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SchedulerImplTest {

    @Test
    void cancelAllStopsRepeatingAndDelayedTasks() throws InterruptedException {
        SchedulerImpl scheduler = new SchedulerImpl();
        AtomicInteger repeats = new AtomicInteger();
        CountDownLatch twice = new CountDownLatch(2);
        // Repeats every 10 ms starting at once. Waiting for two runs makes sure the task really is
        // repeating before it is cancelled.
        scheduler.schedule(() -> {
            repeats.incrementAndGet();
            twice.countDown();
        }, 0, 10, MILLISECONDS);
        AtomicBoolean delayedRan = new AtomicBoolean();
        // Due after 500 ms, so cancelAll reaches it before it runs.
        scheduler.schedule(() -> delayedRan.set(true), 500, MILLISECONDS);
        assertTrue(twice.await(5, SECONDS));

        scheduler.cancelAll();
        int atCancel = repeats.get();
        // The 600 ms wait outlasts the 500 ms delay, so a delayed task that had not been cancelled
        // would have run by now.
        Thread.sleep(600);
        assertEquals(0, scheduler.pendingTasks());
        assertFalse(delayedRan.get());
        // At most the run already under way when cancelAll came.
        assertTrue(repeats.get() <= atCancel + 1);
    }
}
