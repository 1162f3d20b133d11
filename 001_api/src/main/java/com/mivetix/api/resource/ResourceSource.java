package com.mivetix.api.resource;

import java.io.InputStream;
import java.util.Optional;

/**
 * Source of resources (file system, JAR, etc.).
 */
public interface ResourceSource {

    /**
     * Returns the source identifier.
     *
     * @return The source name
     */
    String name();

    /**
     * Returns a resource stream.
     *
     * @param path The resource path
     * @return The resource stream, if found
     */
    Optional<InputStream> get(String path);

    /**
     * Checks if a resource exists.
     *
     * @param path The resource path
     * @return {@code true} if exists
     */
    boolean exists(String path);

    /**
     * Returns the resource size.
     *
     * @param path The resource path
     * @return The size in bytes, or -1 if unknown
     */
    long size(String path);

    /**
     * Returns whether this source is backed by a directory.
     *
     * @return {@code true} if this source is a directory
     */
    default boolean isDirectory() {
        // A source backed by a directory must override this to return true. Otherwise it reports
        // false even when it does read from a directory.
        return false;
    }
}
