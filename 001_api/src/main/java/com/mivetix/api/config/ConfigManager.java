package com.mivetix.api.config;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Manages loading/saving of all client configurations.
 */
public interface ConfigManager {

    /**
     * Create or load a config file.
     *
     * @param name    config name (e.g., "main")
     * @param namespace namespace (e.g., moduleId)
     * @return the config
     */
    Config create(String name, String namespace);

    /**
     * Load a config file with explicit path.
     */
    Config create(String name, String namespace, Path configFile);

    /**
     * Get an existing config.
     */
    Optional<Config> get(String name, String namespace);

    /**
     * Save all loaded configs.
     */
    void saveAll();

    /**
     * Load all discovered configs.
     */
    void loadAll();

    /**
     * Reset all configs to defaults.
     */
    void resetAll();

    /**
     * Get the config directory.
     */
    Path configDir();
}
