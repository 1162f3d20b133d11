/*
 * Adapter with VanillaAdapter's major.minor matching that also carries a loader version string.
 */
package com.mivetix.version.adapter;

import com.mivetix.api.version.MinecraftVersion;

public class NeoForgeAdapter extends VanillaAdapter {

    private final String loaderVersion;

    public NeoForgeAdapter(MinecraftVersion version, String loaderVersion) {
        // Priority 9 places it after a matching FabricAdapter once the container sorts by
        // priority.
        super(version, 9);
        this.loaderVersion = loaderVersion;
    }

    public String loaderVersion() { return loaderVersion; }
}
