package com.mivetix.api.config;

import java.util.function.Consumer;

/**
 * Top-level configuration object with typed accessors and persistence.
 */
public interface Config {

    /**
     * Unique name for this config (e.g., "main", "performance").
     */
    String name();

    /**
     * Namespace to isolate config keys (e.g., module ID).
     */
    String namespace();

    /**
     * Get a boolean value.
     */
    boolean getBoolean(String key, boolean defaultValue);

    /**
     * Get an integer value.
     */
    int getInt(String key, int defaultValue);

    /**
     * Get a long value.
     */
    long getLong(String key, long defaultValue);

    /**
     * Get a double value.
     */
    double getDouble(String key, double defaultValue);

    /**
     * Get a string value.
     */
    String getString(String key, String defaultValue);

    /**
     * Get an enum value by name.
     */
    <T extends Enum<T>> T getEnum(String key, Class<T> enumClass, T defaultValue);

    /**
     * Set any value.
     */
    void set(String key, Object value);

    /**
     * Check if a key exists.
     */
    boolean has(String key);

    /**
     * Remove a key.
     */
    void remove(String key);

    /**
     * Save to disk.
     */
    void save();

    /**
     * Load from disk.
     */
    void load();

    /**
     * Reset to defaults.
     */
    void reset();

    /**
     * Register a change listener.
     */
    void onChanged(Consumer<Config> listener);
}
