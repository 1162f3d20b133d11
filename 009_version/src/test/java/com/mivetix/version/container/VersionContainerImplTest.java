/*
 * Checks adapter lookup by version string. A vanilla 1.20.4 adapter and both NeoForge and Fabric
 * adapters for 1.21 are registered. A query for 1.21.4 must give Fabric, so lookup matches the
 * 1.21 line and ranks Fabric above NeoForge. A query for 1.19.2, which has no adapter on its line,
 * gives empty.
 */
package com.mivetix.version.container;

import com.mivetix.api.version.MinecraftVersion;
import com.mivetix.version.adapter.FabricAdapter;
import com.mivetix.version.adapter.NeoForgeAdapter;
import com.mivetix.version.adapter.VanillaAdapter;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionContainerImplTest {

    @Test
    void findsHighestPriorityAdapterOfTheSameLine() {
        VersionContainerImpl versions = new VersionContainerImpl();
        MinecraftVersion v121 = MinecraftVersion.parse("1.21");
        versions.register(new VanillaAdapter(MinecraftVersion.parse("1.20.4"), 1));
        versions.register(new NeoForgeAdapter(v121, "21.1"));
        versions.register(new FabricAdapter(v121, "0.16"));
        assertInstanceOf(FabricAdapter.class, versions.findAdapter("1.21.4").orElseThrow());
        assertTrue(versions.findAdapter("1.19.2").isEmpty());
    }
}
