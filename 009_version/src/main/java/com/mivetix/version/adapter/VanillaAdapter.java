/*
 * Base VersionAdapter holding one fixed version and a caller-chosen priority; it accepts any
 * version on the same major.minor line, and both loader adapters inherit this matching.
 */
package com.mivetix.version.adapter;

import com.mivetix.api.version.MinecraftVersion;
import com.mivetix.api.version.VersionAdapter;

public class VanillaAdapter implements VersionAdapter {

    private final MinecraftVersion version;
    private final int priority;

    public VanillaAdapter(MinecraftVersion version, int priority) {
        this.version = version;
        this.priority = priority;
    }

    @Override public MinecraftVersion supportedVersion() { return version; }
    // Exact match, or any version sharing the same major.minor line
    @Override public boolean canHandle(MinecraftVersion version) {
        // Example: a supported 1.21 accepts 1.21.4, because major 1 and minor 21 are equal, but
        // rejects 1.20.6.
        return this.version.equals(version) ||
                (this.version.major() == version.major() && this.version.minor() == version.minor());
    }
    /**
     * VersionContainerImpl.register reads this value to order adapters, highest first.
     */
    @Override public int priority() { return priority; }
}
