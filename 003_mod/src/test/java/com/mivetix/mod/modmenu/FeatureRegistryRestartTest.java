/*
 * Simulates restarts by building a new Minecraft over the same temp folder and reloading
 * FeatureRegistry and SettingsManager from disk. It then checks that toggles, values, settings,
 * favourites and panic mode persist. gameDir is an instance field, so every test begins with an
 * empty folder.
 */
package com.mivetix.mod.modmenu;

import com.mivetix.mod.config.SettingsManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FeatureRegistryRestartTest {

    @TempDir
    Path gameDir;

    /** A restart: a new game over the same folder, the registry and settings read back from disk. */
    private SettingsManager start() {
        // The Minecraft is built first so the registry loads from this test's game folder, where
        // features.properties lives.
        new Minecraft(gameDir.toFile(), 854, 480);
        FeatureRegistry.load();
        return new SettingsManager();
    }

    @Test
    void toggleValueAndSettingSurviveRestart() {
        SettingsManager settings = start();
        assertFalse(FeatureRegistry.isEnabled("zoom"));

        FeatureRegistry.setEnabled("zoom", true);
        FeatureRegistry.setValue("keybind.dashboard", "290");
        settings.setString(SettingsManager.KEY_CROSSHAIR_STYLE, "dot");
        // SettingsManager.save writes settings.properties and then the registry.
        settings.save();
        assertTrue(Files.isRegularFile(gameDir.resolve("config/mivetix/features.properties")));

        SettingsManager restarted = start();
        assertTrue(FeatureRegistry.isEnabled("zoom"));
        assertEquals("290", FeatureRegistry.getValue("keybind.dashboard", null));
        assertEquals("dot", restarted.getString(SettingsManager.KEY_CROSSHAIR_STYLE, null));
        // Settings are mirrored into the registry's value store.
        assertEquals("dot", FeatureRegistry.getValue(SettingsManager.KEY_CROSSHAIR_STYLE, null));
    }

    @Test
    void aValueSetThroughTheRegistrySurvivesRestartWithoutASave() {
        start();
        FeatureUsageTracker usage = FeatureUsageTracker.get();
        usage.load();
        // The mod menu's star: the tracker hands its favourites to the registry, nothing else saves.
        usage.toggleFavorite("zoom");
        // Only the tracker's save runs here; neither FeatureRegistry.save nor SettingsManager.save
        // is called before the restart.
        usage.save();

        start();
        usage.load();
        assertTrue(usage.isFavorite("zoom"));
    }

    @Test
    void panicHidesFeaturesAcrossRestartUntilReleased() {
        start();
        FeatureRegistry.setEnabled("coordinates", true);
        FeatureRegistry.setEnabled("panic_mode", true);
        FeatureRegistry.save();

        start();
        // With panic_mode stored on, coordinates reads as disabled even though its own saved
        // toggle is on.
        assertTrue(FeatureRegistry.isPanicEngaged());
        assertFalse(FeatureRegistry.isEnabled("coordinates"));

        FeatureRegistry.setEnabled("panic_mode", false);
        // Releasing panic restores coordinates without a restart, so panic masks the stored toggle
        // instead of overwriting it.
        assertTrue(FeatureRegistry.isEnabled("coordinates"));
    }
}
