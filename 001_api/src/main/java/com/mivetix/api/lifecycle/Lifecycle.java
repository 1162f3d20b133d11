package com.mivetix.api.lifecycle;

/**
 * Lifecycle hooks for all managed components.
 * Modules and services implement this to participate in startup/shutdown.
 */
public interface Lifecycle {

    /**
     * Called when the component is instantiated.
     */
    default void onConstruct() {}

    /**
     * Called before any initialization.
     */
    default void onPreInit() {}

    /**
     * Called during initialization.
     */
    default void onInit() {}

    /**
     * Called after all components are initialized.
     */
    default void onPostInit() {}

    /**
     * Called when the component is enabled.
     */
    default void onEnable() {}

    /**
     * Called when the component is disabled.
     */
    default void onDisable() {}

    /**
     * Called during graceful shutdown.
     */
    default void onShutdown() {}
}
