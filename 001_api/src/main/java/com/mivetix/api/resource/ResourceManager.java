package com.mivetix.api.resource;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Unified resource manager with caching, loading, and fallback support.
 *
 * <p>Resources can come from the file system, JAR dependencies, or cached data.
 * The resource manager provides a unified API for accessing assets with automatic
 * caching and fallback behavior.
 */
public interface ResourceManager {

    /**
     * Returns a resource by its relative path.
     *
     * @param path The resource path (e.g., "textures/shader/vertex.glsl")
     * @return The resource input stream, if found
     */
    Optional<InputStream> get(String path);

    /**
     * Returns a resource as a byte array.
     *
     * @param path The resource path
     * @return The resource bytes, or null if not found
     */
    byte[] getBytes(String path);

    /**
     * Returns a resource as a string.
     *
     * @param path The resource path
     * @return The resource string, or null if not found
     */
    String getString(String path);

    /**
     * Returns the cache directory path.
     *
     * @return The cache directory
     */
    Path cacheDir();

    /**
     * Registers a resource source.
     *
     * @param id     The source identifier
     * @param source The resource source
     */
    void addSource(String id, ResourceSource source);

    /**
     * Unregisters a resource source.
     *
     * @param id The source identifier
     */
    void removeSource(String id);

    /**
     * Invalidates cached resources.
     */
    void invalidateCache();
}
