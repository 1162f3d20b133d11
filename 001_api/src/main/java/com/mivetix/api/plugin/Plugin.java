package com.mivetix.api.plugin;

import com.mivetix.api.module.HeroModule;

/**
 * Represents a plugin that extends Hero Client functionality.
 *
 * <p>Plugins are loaded from sandboxed environments with isolated class loaders
 * and capability-restricted APIs.
 *
 * @see PluginManager
 */
public interface Plugin extends HeroModule {

    /**
     * Returns the plugin metadata.
     *
     * @return The plugin metadata
     */
    PluginMetadata metadata();

    /**
     * Returns dependencies of this plugin.
     *
     * @return Array of required plugin IDs
     */
    default String[] dependencies() {
        // A new empty array is returned on each call, so a caller that writes into it affects no
        // other caller.
        return new String[0];
    }

    /**
     * Returns optional dependencies of this plugin.
     *
     * @return Array of optional plugin IDs
     */
    default String[] optionalDependencies() {
        return new String[0];
    }

    /**
     * Returns whether this plugin should be sandboxed.
     *
     * @return {@code true} for isolated execution
     */
    default boolean isSandboxed() {
        // Plugins run sandboxed unless they override this to return false.
        return true;
    }
}
