package com.mivetix.api.plugin;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * Manages all plugins: loading, unloading, and lifecycle management.
 *
 * <p>The plugin manager scans configured directories, validates plugins,
 * resolves dependencies, and handles their lifecycle.
 */
public interface PluginManager {

    /**
     * Registers a plugin for management.
     *
     * @param plugin The plugin to register
     */
    void register(Plugin plugin);

    /**
     * Unregisters and disables a plugin.
     *
     * @param id The plugin ID
     */
    void unregister(String id);

    /**
     * Returns a plugin by ID.
     *
     * @param id The plugin ID
     * @return The plugin, if found
     */
    Optional<Plugin> get(String id);

    /**
     * Returns all registered plugins.
     *
     * @return Unmodifiable list of plugins
     */
    List<Plugin> getAll();

    /**
     * Returns all loaded (but not necessarily enabled) plugins.
     *
     * @return List of loaded plugins
     */
    List<Plugin> getLoaded();

    /**
     * Enables a plugin.
     *
     * @param id The plugin ID
     */
    void enable(String id);

    /**
     * Disables a plugin.
     *
     * @param id The plugin ID
     */
    void disable(String id);

    /**
     * Reloads a plugin (unload + load cycle).
     *
     * @param id The plugin ID
     */
    void reload(String id);

    /**
     * Scans a directory for plugins and loads them.
     *
     * @param directory The directory to scan
     */
    void loadFromDirectory(Path directory);

    /**
     * Returns the number of loaded plugins.
     *
     * @return Count of plugins
     */
    int loadedCount();

    /**
     * Returns the number of enabled plugins.
     *
     * @return Count of enabled plugins
     */
    int enabledCount();
}
