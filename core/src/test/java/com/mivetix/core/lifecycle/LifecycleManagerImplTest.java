/*
 * Tests that the lifecycle manager moves through its phases in a fixed order. For each phase it
 * calls the hook of every registered Lifecycle and then posts a LifecycleEvent naming the phase on
 * the bus it was given. A phase called out of order throws, and the current phase stays where it
 * was.
 */
package com.mivetix.core.lifecycle;

import com.mivetix.api.lifecycle.Lifecycle;
import com.mivetix.api.lifecycle.LifecycleEvent;
import com.mivetix.api.lifecycle.Phase;
import com.mivetix.core.event.EventBusImpl;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LifecycleManagerImplTest {

    private final EventBusImpl bus = new EventBusImpl();
    private final LifecycleManagerImpl lifecycle = new LifecycleManagerImpl(bus);

    @Test
    void runsHooksPhaseByPhaseAndPostsEachPhase() {
        List<String> seen = new ArrayList<>();
        // Logs events into the same list as the hooks, so the interleaving of hooks and events
        // becomes visible.
        bus.register(LifecycleEvent.class, e -> seen.add("event " + e.phase()));
        lifecycle.register(new Lifecycle() {
            @Override public void onPreInit() { seen.add("preInit"); }
            @Override public void onInit() { seen.add("init"); }
            @Override public void onPostInit() { seen.add("postInit"); }
            @Override public void onEnable() { seen.add("enable"); }
            @Override public void onShutdown() { seen.add("shutdown"); }
        });
        lifecycle.preInit();
        lifecycle.init();
        lifecycle.postInit();
        lifecycle.enable();
        lifecycle.shutdown();
        // For every phase, the hook runs before that phase's event is posted.
        assertEquals(List.of("preInit", "event PRE_INIT", "init", "event INIT", "postInit", "event POST_INIT",
                "enable", "event ENABLE", "shutdown", "event SHUTDOWN"), seen);
        assertEquals(Phase.SHUTDOWN, lifecycle.currentPhase());
    }

    @Test
    void refusesAPhaseOutOfOrder() {
        // Calling init without preInit first throws and leaves the phase at CONSTRUCTED.
        assertThrows(IllegalStateException.class, lifecycle::init);
        assertEquals(Phase.CONSTRUCTED, lifecycle.currentPhase());
    }
}
