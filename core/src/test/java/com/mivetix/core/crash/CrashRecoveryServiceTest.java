/*
 * Tests the crash-recovery round trip. One service records a crash together with the state its
 * handlers save. A new service on the same directory finds that record at startup, gives the saved
 * state back to its handler with the matching id, and removes the record. The Features handler
 * keeps its state in a plain map, so a test can see exactly what was saved and restored.
 */
package com.mivetix.core.crash;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CrashRecoveryServiceTest {

    /** Keeps its state in a map, as a feature registry would. */
    private static final class Features implements CrashRecoveryHandler {
        final Map<String, String> state = new HashMap<>();

        @Override
        public String id() {
            return "features";
        }

        @Override
        public Map<String, String> saveState() {
            return Map.copyOf(state);
        }

        @Override
        public boolean restoreState(Map<String, String> saved) {
            state.clear();
            state.putAll(saved);
            return true;
        }
    }

    @Test
    void noCrashRecordMeansNothingToRecover(@TempDir Path dir) throws Exception {
        // In an empty directory there is no crash record, so no crash is detected and there is no
        // backup id.
        CrashRecoveryService.RecoveryOutcome outcome = new CrashRecoveryService(dir).recoverOnStartup();

        assertFalse(outcome.crashDetected());
        assertNull(outcome.restoredBackupId());
    }

    @Test
    void nextStartFindsThePreviousCrashAndRestoresItsState(@TempDir Path dir) throws Exception {
        Features before = new Features();
        before.state.put("zoom", "true");
        // Both services use the same "crashes" subdirectory, which is how the restarted one finds
        // the first one's record.
        CrashRecoveryService crashed = new CrashRecoveryService(dir.resolve("crashes"));
        crashed.registerHandler(before);
        // Recording the crash is what captures the registered handler's state, here zoom=true.
        crashed.recordCrash(new IllegalStateException("boom"));

        // This handler starts empty, so zoom=true can only come from the crash record.
        Features after = new Features();
        CrashRecoveryService restarted = new CrashRecoveryService(dir.resolve("crashes"));
        restarted.registerHandler(after);
        CrashRecoveryService.RecoveryOutcome outcome = restarted.recoverOnStartup();

        assertTrue(outcome.crashDetected());
        assertEquals(1, outcome.recoveredHandlerCount());
        assertTrue(outcome.restoredBackupId().startsWith("crash-"));
        assertEquals(Map.of("zoom", "true"), after.state);
        // The record is used once.
        assertFalse(Files.exists(dir.resolve("crashes").resolve(CrashRecoveryService.CRASH_FILE)));
        assertFalse(restarted.recoverOnStartup().crashDetected());
    }

    @Test
    void crashWithoutSavedStateIsDetectedButRestoresNothing(@TempDir Path dir) throws Exception {
        // No handler was registered when the crash was recorded, so no state was saved. The
        // restarted service still detects the crash but restores nothing and gives no backup id.
        new CrashRecoveryService(dir).recordCrash(new RuntimeException());

        CrashRecoveryService restarted = new CrashRecoveryService(dir);
        restarted.registerHandler(new Features());
        CrashRecoveryService.RecoveryOutcome outcome = restarted.recoverOnStartup();

        assertTrue(outcome.crashDetected());
        assertEquals(0, outcome.recoveredHandlerCount());
        assertNull(outcome.restoredBackupId());
    }
}
