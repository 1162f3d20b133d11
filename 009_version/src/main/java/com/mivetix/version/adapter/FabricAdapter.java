/*
 * Adapter that matches versions exactly like VanillaAdapter and also stores a loader version
 * string, which nothing here reads except its accessor.
 */
package com.mivetix.version.adapter;

import com.mivetix.api.version.MinecraftVersion;

public class FabricAdapter extends VanillaAdapter {

    private final String loaderVersion;

    public FabricAdapter(MinecraftVersion version, String loaderVersion) {
        // Priority 10 sorts ahead of NeoForgeAdapter's 9, so the container returns this adapter
        // when both accept a version.
        super(version, 10);
        this.loaderVersion = loaderVersion;
    }

    public String loaderVersion() { return loaderVersion; }

    @Override
    public boolean canHandle(MinecraftVersion version) {
        return super.canHandle(version);
    }
}
