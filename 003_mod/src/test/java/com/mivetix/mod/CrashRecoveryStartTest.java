/*
 * Runs the client twice over one temporary game folder. The first start crashes on a separate
 * thread. The second must bring back a feature switch that was only in memory when the crash
 * happened. Together these show that the crash path writes both a report and a state backup, and
 * that start-up reads the backup.
 */
package com.mivetix.mod;

import com.mivetix.mod.crash.CrashHandler;
import com.mivetix.mod.feature.hudinfo.CompassOverlay;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** A crash after the mod's start, and the next start over the same game folder. */
class CrashRecoveryStartTest {

    @TempDir
    Path gameDir;

    /** A start of the game: the registry read from disk, then the mod's entrypoint. */
    private void start() {
        // Each start builds a new game over the same folder, so anything found on the second start
        // came from disk.
        new Minecraft(gameDir.toFile(), 854, 480);
        FeatureRegistry.load();
        new MiveTixMod().onInitializeClient();
    }

    @Test
    void crashLeavesItsReportAndTheNextStartPutsFeatureStatesBack() throws Exception {
        // The first start installs the crash handling before any thread fails.
        start();
        // Never saved: only the crash backup keeps it.
        FeatureRegistry.setEnabled("compass", true);
        // The exception escapes the thread uncaught, which is the case the crash handling must
        // catch. join makes the report exist before the file check.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        assertTrue(Files.isRegularFile(gameDir.resolve("mivetix-crashes").resolve(CrashHandler.LAST_CRASH_FILE)));

        // The second start must restore compass from the crash backup. The CompassOverlay check
        // shows that the restored switch reaches the feature itself, not only the registry.
        start();
        assertTrue(FeatureRegistry.isEnabled("compass"));
        assertTrue(CompassOverlay.isEnabled());
    }
}
