/*
 * Drives registered Lifecycle components through a fixed sequence of phases. Every phase except
 * shutdown goes through advance, which under the instance lock checks the current phase against
 * the allowed sources, records the new phase, calls the hook on each component and then posts the
 * matching LifecycleEvent. shutdown has its own path: it can start from any phase and lets failing
 * hooks pass. Components are kept in a copy-on-write list, so registering or removing one during a
 * phase does not disturb the loop that is running it.
 */
package com.mivetix.core.lifecycle;

import com.mivetix.api.event.EventBus;
import com.mivetix.api.lifecycle.Lifecycle;
import com.mivetix.api.lifecycle.LifecycleEvent;
import com.mivetix.api.lifecycle.LifecycleManager;
import com.mivetix.api.lifecycle.Phase;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Runs the hooks of the registered components phase by phase and posts a {@link LifecycleEvent}
 * on the event bus after each phase. Phases go forward only: preInit, init, postInit, enable,
 * then disable and enable again as often as wanted; shutdown may follow any phase. Hooks run in
 * registration order, except that disable and shutdown run them in reverse.
 */
public class LifecycleManagerImpl implements LifecycleManager {

    private static final Logger log = LoggerFactory.getLogger(LifecycleManagerImpl.class);

    private final EventBus eventBus;
    /**
     * Copy-on-write gives addIfAbsent for the no-duplicates rule and lets the hook loops iterate a
     * snapshot.
     */
    private final CopyOnWriteArrayList<Lifecycle> components = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so currentPhase can read it without taking the lock that advance and shutdown
     * hold.
     */
    private volatile Phase phase = Phase.CONSTRUCTED;

    /**
     * Creates a manager in phase CONSTRUCTED that posts its lifecycle events on {@code eventBus}.
     */
    public LifecycleManagerImpl(EventBus eventBus) {
        this.eventBus = Objects.requireNonNull(eventBus, "eventBus");
    }

    /**
     * Adds a component and calls its onConstruct; a component already registered is ignored.
     * A component added late only takes part in the phases still to come.
     */
    @Override
    public void register(Lifecycle component) {
        // addIfAbsent compares with equals; onConstruct runs on the registering thread without the
        // lock, and if it throws, the component stays registered.
        if (components.addIfAbsent(Objects.requireNonNull(component, "component"))) {
            component.onConstruct();
        }
    }

    /**
     * Removes a component; its hooks are no longer called.
     */
    @Override
    public void unregister(Lifecycle component) {
        // The removed component gets no further call, not even onShutdown.
        components.remove(component);
    }

    /**
     * Runs onPreInit on every component.
     *
     * @throws IllegalStateException unless the phase is CONSTRUCTED
     */
    @Override
    public void preInit() {
        advance(Set.of(Phase.CONSTRUCTED), Phase.PRE_INIT, LifecycleEvent.Phase.PRE_INIT, Lifecycle::onPreInit);
    }

    /**
     * Runs onInit on every component.
     *
     * @throws IllegalStateException unless the phase is PRE_INIT
     */
    @Override
    public void init() {
        advance(Set.of(Phase.PRE_INIT), Phase.INIT, LifecycleEvent.Phase.INIT, Lifecycle::onInit);
    }

    /**
     * Runs onPostInit on every component.
     *
     * @throws IllegalStateException unless the phase is INIT
     */
    @Override
    public void postInit() {
        advance(Set.of(Phase.INIT), Phase.POST_INIT, LifecycleEvent.Phase.POST_INIT, Lifecycle::onPostInit);
    }

    /**
     * Runs onEnable on every component.
     *
     * @throws IllegalStateException unless the phase is POST_INIT or DISABLED
     */
    @Override
    public void enable() {
        // Accepting DISABLED as a source is what makes ENABLED, DISABLED, ENABLED repeatable.
        advance(Set.of(Phase.POST_INIT, Phase.DISABLED), Phase.ENABLED, LifecycleEvent.Phase.ENABLE, Lifecycle::onEnable);
    }

    /**
     * Runs onDisable on every component, last registered first.
     *
     * @throws IllegalStateException unless the phase is ENABLED
     */
    @Override
    public void disable() {
        advance(Set.of(Phase.ENABLED), Phase.DISABLED, LifecycleEvent.Phase.DISABLE, Lifecycle::onDisable);
    }

    /**
     * Runs onShutdown on every component, last registered first; a hook that throws is logged
     * and the others still run. A second call does nothing.
     */
    @Override
    public synchronized void shutdown() {
        // The phase is set before the hooks run, so a hook that calls shutdown again returns at
        // once.
        if (phase == Phase.SHUTDOWN) {
            return;
        }
        phase = Phase.SHUTDOWN;
        log.info("Lifecycle phase {} ({} component(s))", Phase.SHUTDOWN, components.size());
        for (Lifecycle component : reversed()) {
            try {
                // Each hook is caught on its own, so one failure does not skip the rest; an Error
                // still propagates.
                component.onShutdown();
            } catch (RuntimeException e) {
                log.error("Shutdown hook of {} failed", component.getClass().getSimpleName(), e);
            }
        }
        // Posted even when some hooks failed.
        eventBus.post(new LifecycleEvent(LifecycleEvent.Phase.SHUTDOWN));
    }

    /**
     * Returns the phase last entered (CONSTRUCTED before the first).
     */
    @Override
    public Phase currentPhase() {
        return phase;
    }

    /**
     * Returns the bus that lifecycle events are posted on.
     */
    @Override
    public EventBus eventBus() {
        return eventBus;
    }

    private synchronized void advance(Set<Phase> from, Phase to, LifecycleEvent.Phase event, Consumer<Lifecycle> hook) {
        // Example: init() while CONSTRUCTED throws "Cannot enter INIT from CONSTRUCTED".
        if (!from.contains(phase)) {
            throw new IllegalStateException("Cannot enter " + to + " from " + phase);
        }
        // The new phase is recorded before the hooks run; if a hook throws, the manager stays in
        // that phase, so calling the same method again throws IllegalStateException instead of
        // rerunning it.
        phase = to;
        log.info("Lifecycle phase {} ({} component(s))", to, components.size());
        // A hook that throws stops the phase and reaches the caller; its event is not posted.
        for (Lifecycle component : to == Phase.DISABLED ? reversed() : components) {
            log.debug("{} -> {}", to, component.getClass().getSimpleName());
            hook.accept(component);
        }
        // Reached only when every hook returned normally.
        eventBus.post(new LifecycleEvent(event));
    }

    private List<Lifecycle> reversed() {
        // Reverses a copy, so the shared list keeps registration order.
        List<Lifecycle> copy = new ArrayList<>(components);
        Collections.reverse(copy);
        return copy;
    }
}
