/*
 * Checks that MinecraftVersion.parse keeps a pre-release or release-candidate suffix out of the
 * printed version and records it as the version type instead.
 */
package com.mivetix.api.version;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MinecraftVersionTest {

    @Test
    void suffixSetsTheTypeAndNotTheNumbers() {
        // "1.21-pre1" prints as "1.21": the "-pre1" only sets the type.
        MinecraftVersion pre = MinecraftVersion.parse("1.21-pre1");
        assertEquals("1.21", pre.toString());
        assertEquals(MinecraftVersion.VersionType.PRE_RELEASE, pre.type());
        MinecraftVersion rc = MinecraftVersion.parse("1.20.4-rc2");
        assertEquals("1.20.4", rc.toString());
        assertEquals(MinecraftVersion.VersionType.RELEASE_CANDIDATE, rc.type());
    }
}
