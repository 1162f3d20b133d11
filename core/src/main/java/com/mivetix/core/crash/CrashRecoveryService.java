/*
 * Saves handler state when a crash happens and gives it back at the next start-up, through one
 * properties file. recordCrash writes a header plus each handler's saveState under "state.<id>.",
 * writes a temporary file and moves it over the record. recoverOnStartup reads the record, splits
 * the entries back out per handler id with stateOf, calls restoreState, then deletes the file.
 * Handlers must be registered before recoverOnStartup runs, because the state of any handler not
 * yet registered is lost with the file.
 */
package com.mivetix.core.crash;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records a fatal crash in the crash folder together with the state of the registered
 * handlers, and on the next start-up finds that record and gives each handler its saved state
 * back.
 *
 * <p>The record is one properties file, {@value #CRASH_FILE}: crash id, time, app version,
 * exception, and one {@code state.<handler>.<key>} entry per saved value. It is removed once
 * recovery has run, so a crash is recovered from once.
 */
public class CrashRecoveryService {

    private static final Logger log = LoggerFactory.getLogger(CrashRecoveryService.class);

    /** Name of the crash record in the crash folder. */
    static final String CRASH_FILE = "core-crash.properties";

    private static final String STATE_PREFIX = "state.";

    /**
     * What start-up recovery found and did.
     *
     * @param crashDetected         whether the previous run left a crash record
     * @param restoredBackupId      id of the crash whose saved state was restored, or null when
     *                              no handler state was restored
     * @param recoveredHandlerCount how many handlers restored their state
     */
    public record RecoveryOutcome(boolean crashDetected, String restoredBackupId, int recoveredHandlerCount) {
    }

    private final Path crashDir;
    /**
     * Copy-on-write, so recordCrash can iterate while another thread registers a handler.
     */
    private final List<CrashRecoveryHandler> handlers = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a crash recorded on another thread sees the version that was set last.
     */
    private volatile String appVersion = "unknown";

    /**
     * Creates a service that keeps its crash record in a folder.
     *
     * @param crashDir the crash folder; created when a crash is recorded
     */
    public CrashRecoveryService(Path crashDir) {
        this.crashDir = Objects.requireNonNull(crashDir, "crashDir");
    }

    /**
     * Sets the version written into crash records.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Adds a handler whose state is saved with each crash and restored after it.
     */
    public void registerHandler(CrashRecoveryHandler handler) {
        handlers.add(Objects.requireNonNull(handler, "handler"));
    }

    /**
     * Writes the crash record, with the current state of every handler; replaces an older
     * record. A handler that fails is left out.
     *
     * @param error what crashed the game
     * @throws IOException when the record cannot be written
     */
    public void recordCrash(Throwable error) throws IOException {
        // One timestamp feeds both fields: a now of 1000 gives crashId "crash-1000" and timestamp
        // "1000".
        long now = System.currentTimeMillis();
        Properties record = new Properties();
        record.setProperty("crashId", "crash-" + now);
        record.setProperty("timestamp", Long.toString(now));
        // String.valueOf turns a null version into the text "null" instead of failing.
        record.setProperty("appVersion", String.valueOf(appVersion));
        record.setProperty("exception", error == null ? "unknown" : error.getClass().getName());
        // Properties cannot hold null, hence "" for a missing error or message.
        record.setProperty("message", error == null || error.getMessage() == null ? "" : error.getMessage());
        for (CrashRecoveryHandler handler : handlers) {
            try {
                Map<String, String> state = handler.saveState();
                if (state == null) {
                    // A null map adds nothing, the same as an empty one.
                    continue;
                }
                state.forEach((key, value) -> {
                    if (key != null && value != null) {
                        // Handler "hud" returning {"x": "10"} writes state.hud.x=10; null keys and
                        // values are skipped because Properties rejects them.
                        record.setProperty(STATE_PREFIX + handler.id() + "." + key, value);
                    }
                });
            } catch (RuntimeException e) {
                // Catching RuntimeException keeps one handler from costing the rest of the record;
                // an Error still propagates.
                log.warn("Crash handler {} failed to save its state", handler.id(), e);
            }
        }

        Files.createDirectories(crashDir);
        // Written beside the record and moved over it, so a second failure leaves no half file.
        Path tmp = crashDir.resolve(CRASH_FILE + ".tmp");
        try (Writer out = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
            record.store(out, "MiveTix crash record");
        }
        // REPLACE_EXISTING means only the newest crash is kept.
        Files.move(tmp, crashDir.resolve(CRASH_FILE), StandardCopyOption.REPLACE_EXISTING);
        log.info("Recorded crash {} in {}", record.getProperty("crashId"), crashDir);
    }

    /**
     * Looks for a crash record left by the previous run; when there is one, gives each
     * registered handler the state saved for it, then removes the record.
     *
     * @return whether a crash was found, and what was restored
     * @throws IOException when the record exists but cannot be read or removed
     */
    public RecoveryOutcome recoverOnStartup() throws IOException {
        Path file = crashDir.resolve(CRASH_FILE);
        // With no record there is nothing to recover, and no handler is called.
        if (!Files.isRegularFile(file)) {
            return new RecoveryOutcome(false, null, 0);
        }
        Properties record = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            record.load(in);
        }
        String crashId = record.getProperty("crashId", "unknown");
        log.warn("Previous run crashed ({}: {}), recovering", record.getProperty("exception"),
                record.getProperty("message"));

        int recovered = 0;
        for (CrashRecoveryHandler handler : handlers) {
            Map<String, String> state = stateOf(record, handler.id());
            // A handler with nothing saved is not called, so restoreState never receives an empty
            // map.
            if (state.isEmpty()) {
                continue;
            }
            try {
                if (handler.restoreState(state)) {
                    recovered++;
                }
            } catch (RuntimeException e) {
                log.warn("Crash handler {} failed to restore its state", handler.id(), e);
            }
        }
        // The record is deleted whether or not any handler restored, including when a restore
        // threw, so a crash is acted on once.
        Files.delete(file);
        // Example: three handlers with saved state, two of them returning true, give (true,
        // crashId, 2); if none restores, the result is (true, null, 0).
        return new RecoveryOutcome(true, recovered > 0 ? crashId : null, recovered);
    }

    private static Map<String, String> stateOf(Properties record, String handlerId) {
        // The trailing dot keeps handlers apart: "state.hud." matches state.hud.x but not
        // state.hudtools.x, which is why handler ids must hold no dot.
        String prefix = STATE_PREFIX + handlerId + ".";
        Map<String, String> state = new LinkedHashMap<>();
        for (String name : record.stringPropertyNames()) {
            if (name.startsWith(prefix)) {
                state.put(name.substring(prefix.length()), record.getProperty(name));
            }
        }
        return state;
    }
}
