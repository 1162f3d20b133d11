package com.mivetix.api.module;

import com.mivetix.api.config.Config;
import com.mivetix.api.event.EventBus;
import com.mivetix.api.lifecycle.Lifecycle;
import com.mivetix.api.service.ServiceContainer;

/**
 * A MiveTix module — the fundamental unit of functionality.
 * Every feature is a module: performance optimizer, AI copilot, builder assistant, etc.
 * Modules are managed by the ModuleManager.
 */
public interface HeroModule extends Lifecycle {

    /** Unique identifier (e.g., "ai.builder.copilot"). */
    String id();

    /** Human-readable name. */
    String name();

    /** Version string (e.g., "1.0.0"). */
    String version();

    /** Category for grouping in the UI. */
    ModuleCategory category();

    /** Optional description. */
    default String description() { return ""; }

    /** Module authors. */
    default String[] authors() { return new String[0]; }

    /** Called during config load — bind your settings. */
    default void onConfig(Config config) {}

    /** Called when services are available. */
    default void onServices(ServiceContainer services) {}

    /** Called to register event listeners. */
    default void onEvents(EventBus eventBus) {}
}
