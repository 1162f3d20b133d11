/*
 * Contract for registering components, stepping them through lifecycle phases and exposing an
 * event bus.
 */
package com.mivetix.api.lifecycle;

import com.mivetix.api.event.EventBus;

/**
 * Manages the lifecycle of all registered components.
 */
public interface LifecycleManager {

    void register(Lifecycle component);

    void unregister(Lifecycle component);

    void preInit();

    void init();

    void postInit();

    void enable();

    void disable();

    void shutdown();

    /**
     * Returns the package-level Phase enum, not LifecycleEvent.Phase.
     */
    Phase currentPhase();

    EventBus eventBus();
}
