/*
 * Tests the event bus's delivery order by priority and its stop on cancellation, using an event
 * that logs the name of each listener that saw it.
 */
package com.mivetix.core.event;

import com.mivetix.api.event.CancellableEvent;
import com.mivetix.api.event.EventPriority;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EventBusImplTest {

    /**
     * Collects listener names in the order of delivery and records whether a listener cancelled
     * it.
     */
    static final class Ping implements CancellableEvent {
        final List<String> seen = new ArrayList<>();
        boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    private final EventBusImpl bus = new EventBusImpl();

    @Test
    void deliversHighestPriorityFirst() {
        bus.register(Ping.class, EventPriority.LOW, e -> e.seen.add("low"));
        // This listener has no priority, and the expected order shows that it runs between HIGHEST
        // and LOW.
        bus.register(Ping.class, e -> e.seen.add("normal"));
        bus.register(Ping.class, EventPriority.HIGHEST, e -> e.seen.add("highest"));
        // post returns the same event it was given, so the log can be read straight from the
        // result.
        assertEquals(List.of("highest", "normal", "low"), bus.post(new Ping()).seen);
    }

    @Test
    void cancellingSkipsTheRemainingListeners() {
        bus.register(Ping.class, EventPriority.LOW, e -> e.seen.add("low"));
        // HIGH runs before LOW, and after this listener cancels the event, the LOW listener must
        // not run.
        bus.register(Ping.class, EventPriority.HIGH, e -> {
            e.seen.add("high");
            e.cancel();
        });
        Ping ping = bus.post(new Ping());
        assertTrue(ping.isCancelled());
        assertEquals(List.of("high"), ping.seen);
    }
}
