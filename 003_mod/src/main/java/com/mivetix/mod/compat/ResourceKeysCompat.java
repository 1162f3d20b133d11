package com.mivetix.mod.compat;

import net.minecraft.resources.ResourceKey;

/**
 * Converts a ResourceKey to identifier strings via its Identifier.
 */
public final class ResourceKeysCompat {

    private ResourceKeysCompat() {}

    /** Full resource identifier (namespace:path). */
    public static String string(ResourceKey<?> rk) {
        // Both methods read the key's identifier; path() drops the namespace, e.g.
        // minecraft:plains becomes plains.
        return rk.identifier().toString();
    }

    /** Only the path portion of the resource identifier. */
    public static String path(ResourceKey<?> rk) {
        return rk.identifier().getPath();
    }
}
