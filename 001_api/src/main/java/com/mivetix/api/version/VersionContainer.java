package com.mivetix.api.version;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Main version container that manages all version adapters.
 */
public interface VersionContainer {
    
    /**
     * Registers a version adapter.
     */
    void register(VersionAdapter adapter);
    
    /**
     * Unregisters a version adapter.
     */
    void unregister(VersionAdapter adapter);
    
    /**
     * Finds an adapter for the given version.
     */
    Optional<VersionAdapter> findAdapter(MinecraftVersion version);
    
    /**
     * Finds an adapter for the given version string.
     */
    Optional<VersionAdapter> findAdapter(String versionString);
    
    /**
     * Gets all registered adapters.
     */
    List<VersionAdapter> adapters();
    
    /**
     * Gets all supported versions.
     */
    Set<MinecraftVersion> supportedVersions();
    
    /**
     * Gets the currently active version.
     */
    MinecraftVersion currentVersion();
    
    /**
     * Sets the currently active version.
     */
    void setCurrent(MinecraftVersion version);
}
