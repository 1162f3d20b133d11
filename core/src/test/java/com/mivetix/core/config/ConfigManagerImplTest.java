/*
 * Tests that config values of three kinds (a double, a boolean and an enum) survive being saved by
 * one manager and loaded by a second manager on the same directory.
 */
package com.mivetix.core.config;

import com.mivetix.api.config.Config;
import com.mivetix.api.lifecycle.Phase;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ConfigManagerImplTest {

    @Test
    void savedValuesLoadBackInANewManager(@TempDir Path dir) {
        ConfigManagerImpl first = new ConfigManagerImpl(dir);
        // The config is created under the two keys "main" and "hud", which the second manager uses
        // to look it up.
        Config hud = first.create("main", "hud");
        hud.set("scale", 1.5);
        hud.set("visible", false);
        hud.set("phase", Phase.INIT);
        first.saveAll();

        ConfigManagerImpl second = new ConfigManagerImpl(dir);
        // The second manager finds the config only after loadAll reads the directory.
        second.loadAll();
        Config loaded = second.get("main", "hud").orElseThrow();
        // Each default passed to a getter differs from the stored value, so a value that failed to
        // load would make the assertion fail.
        assertEquals(1.5, loaded.getDouble("scale", 0));
        assertFalse(loaded.getBoolean("visible", true));
        assertEquals(Phase.INIT, loaded.getEnum("phase", Phase.class, Phase.CONSTRUCTED));
    }
}
