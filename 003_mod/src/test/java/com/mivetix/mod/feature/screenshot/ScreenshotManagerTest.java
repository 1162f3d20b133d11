/*
 * Checks that capture writes a non-empty file under the game folder's screenshots directory and
 * puts it first in the gallery and the session count. It then checks that delete and refresh
 * remove the file, and that formatBytes uses 1024-based units.
 */
package com.mivetix.mod.feature.screenshot;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScreenshotManagerTest {

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void game() {
        new Minecraft(gameDir.toFile(), 320, 240);
        // The manager is a singleton: forget any gallery read from another test's game folder.
        ScreenshotManager.get().refresh();
    }

    @Test
    void captureLandsFirstInTheGalleryAndDeleteRemovesIt() throws Exception {
        ScreenshotManager shots = ScreenshotManager.get();
        // The count is read first because the singleton may already hold captures from earlier
        // tests.
        int before = shots.sessionCaptureCount();

        ScreenshotManager.ScreenshotEntry entry = shots.capture();

        Path file = gameDir.resolve("screenshots").resolve(entry.filename());
        assertTrue(Files.size(file) > 0);
        assertEquals(entry, shots.getGallery().get(0));
        assertEquals(before + 1, shots.sessionCaptureCount());
        // The total equals this single file's size because the fresh game folder held no other
        // screenshots.
        assertEquals(Files.size(file), shots.totalSizeBytes());

        shots.delete(entry);
        assertFalse(Files.exists(file));
        shots.refresh();
        assertEquals(0, shots.gallerySize());
    }

    @Test
    void sizesReadInBinaryUnits() {
        // Values under 1024 stay in bytes. Larger ones take one decimal, so 1536/1024 = 1.5 KB and
        // 2097152/1024/1024 = 2.0 MB.
        assertEquals("512 B", ScreenshotManager.formatBytes(512));
        assertEquals("1.5 KB", ScreenshotManager.formatBytes(1536));
        assertEquals("2.0 MB", ScreenshotManager.formatBytes(2L * 1024 * 1024));
    }
}
