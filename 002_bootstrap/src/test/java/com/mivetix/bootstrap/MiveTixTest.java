/*
 * Runs MiveTix end to end with its config folder pointed at a temporary directory through the
 * hero.client.config.dir property. One test bootstraps a client in this process and checks the
 * lifecycle phase, the service lookup, config saving and the scheduler after shutdown. The other
 * starts Main in a child JVM and reads its output for both the start and the shutdown message.
 */
package com.mivetix.bootstrap;

import com.mivetix.api.lifecycle.Phase;
import com.mivetix.api.module.ModuleManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MiveTixTest {

    @AfterEach
    void clearConfigDir() {
        // Cleared after each test so a later test does not write into a temp folder that has
        // already been deleted.
        System.clearProperty("hero.client.config.dir");
    }

    @Test
    void shutdownStopsTasksAndSavesConfig(@TempDir Path dir) throws Exception {
        // Set before bootstrap so the config written below lands in the temp folder that the last
        // assertion reads.
        System.setProperty("hero.client.config.dir", dir.toString());
        MiveTix client = MiveTix.bootstrap();
        assertTrue(client.isRunning());
        assertEquals(Phase.ENABLED, client.lifecycleManager().currentPhase());
        assertEquals(client.moduleManager(), client.services().require(ModuleManager.class));
        client.configManager().create("main", "core").set("volume", 7);
        // An hourly repeating task is still pending at shutdown, so the zero count below shows
        // that shutdown cleared it.
        client.scheduler().schedule(() -> { }, 1, 1, TimeUnit.HOURS);

        client.shutdown();
        assertFalse(client.isRunning());
        assertEquals(Phase.SHUTDOWN, client.lifecycleManager().currentPhase());
        assertEquals(0, client.scheduler().pendingTasks());
        // Config "main" in group "core" is saved as core/main.properties under the folder.
        assertTrue(Files.readString(dir.resolve("core/main.properties")).contains("volume=7"));
    }

    @Test
    void mainStartsAndItsShutdownHookRuns(@TempDir Path dir) throws Exception {
        // The child uses the same Java home and class path as the test JVM, and gets the config
        // folder on its command line.
        Process main = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dhero.client.config.dir=" + dir, "-cp", System.getProperty("java.class.path"), Main.class.getName())
                .redirectErrorStream(true).start();
        // Stderr is merged into stdout, and reading to the end waits until the child closes its
        // output, so every log line is captured.
        String out = new String(main.getInputStream().readAllBytes());
        // Exit code 0 is expected; the captured output is the failure message.
        assertEquals(0, main.waitFor(), out);
        assertTrue(out.contains("Hero Client initialization complete") && out.contains("Hero Client shutdown complete"), out);
    }
}
