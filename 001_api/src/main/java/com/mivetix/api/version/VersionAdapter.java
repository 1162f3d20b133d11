package com.mivetix.api.version;

/**
 * Interface for version-specific adapters.
 */
public interface VersionAdapter {
    
    /**
     * Gets the version this adapter supports.
     */
    MinecraftVersion supportedVersion();
    
    /**
     * Checks if this adapter can handle the given version.
     */
    boolean canHandle(MinecraftVersion version);
    
    /**
     * Checks if this adapter can handle the given version string.
     */
    default boolean canHandle(String versionString) {
        // Unparsable numbers fall back to defaults, so malformed text is still checked rather than
        // rejected.
        return canHandle(MinecraftVersion.parse(versionString));
    }
    
    /**
     * Gets the adapter priority.
     */
    int priority();
}
