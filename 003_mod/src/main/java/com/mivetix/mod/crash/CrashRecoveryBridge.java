package com.mivetix.mod.crash;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.crash.CrashRecoveryHandler;
import com.mivetix.core.crash.CrashRecoveryService;
import com.mivetix.mod.HeroCrashHandler;

import java.io.File;
import java.nio.file.Path;

/**
 * Bridge between the mod's crash handling ({@link CrashHandler}) and the core
 * {@link CrashRecoveryService}, so a real game crash:
 *
 * <ol>
 *   <li><b>is recorded</b> - {@link #onCrash} passes the error to the core
 *       service when {@link CrashHandler} catches the uncaught exception; and</li>
 *   <li><b>recovers on the next launch</b> - {@link #recoverOnStartup(File)} runs
 *       {@link CrashRecoveryService#recoverOnStartup()}.</li>
 * </ol>
 *
 * <p>The service is created lazily against the mod's crash directory and held
 * until {@link #reset()}. The crash and startup entry points catch
 * {@link Throwable} so a recovery problem never propagates into Minecraft.
 */
public final class CrashRecoveryBridge {

    private static final Logger log = LoggerFactory.getLogger(CrashRecoveryBridge.class);

    /**
     * volatile is needed for the double-checked locking in service(), so that a thread skipping
     * the lock never sees a half-built instance.
     */
    private static volatile CrashRecoveryService service;

    private CrashRecoveryBridge() {
    }

    /**
     * Returns the lazily-created core {@link CrashRecoveryService} for the given
     * crash directory. The first call wins - later calls reuse the instance.
     *
     * @param crashDir the mod's crash directory; {@code null} falls back to
     *                 {@link HeroCrashHandler#crashDir()}
     */
    public static CrashRecoveryService service(File crashDir) {
        CrashRecoveryService local = service;
        if (local == null) {
            synchronized (CrashRecoveryBridge.class) {
                // The field is re-read under the lock because another thread may have created the
                // service while this one waited.
                local = service;
                if (local == null) {
                    // crashDir only matters on the first call. Later calls with a different
                    // directory get the existing service, still bound to the first directory.
                    Path dir = (crashDir != null ? crashDir : HeroCrashHandler.crashDir()).toPath();
                    local = new CrashRecoveryService(dir);
                    local.setAppVersion("mivetix");
                    // The service is published only after setAppVersion, so no caller gets an
                    // unconfigured instance.
                    service = local;
                }
            }
        }
        return local;
    }

    /** Drops the cached service so the next call creates a fresh one. */
    public static void reset() {
        synchronized (CrashRecoveryBridge.class) {
            // This runs under the same lock as creation, so a reset cannot interleave with a
            // half-finished service() call.
            service = null;
        }
    }

    /**
     * Records a fatal crash with the core recovery service. Called from
     * {@link CrashHandler#uncaughtException}. Never throws.
     */
    public static void onCrash(Throwable error, File crashDir) {
        try {
            // Throwable is caught because this runs inside the uncaught-exception handler, where a
            // second failure must not escape.
            service(crashDir).recordCrash(error);
        } catch (Throwable t) {
            log.warn("CrashRecoveryBridge failed to record crash: {}", t.toString());
        }
    }

    /**
     * Runs the core startup-recovery flow.
     *
     * @param crashDir the mod's crash directory; {@code null} falls back to
     *                 {@link HeroCrashHandler#crashDir()}
     * @return {@code true} if a previous crash was detected, {@code false}
     *         otherwise or if recovery failed
     */
    public static boolean recoverOnStartup(File crashDir) {
        try {
            CrashRecoveryService svc = service(crashDir);
            CrashRecoveryService.RecoveryOutcome outcome = svc.recoverOnStartup();
            if (!outcome.crashDetected()) {
                return false;
            }
            log.warn("Crash detected in a previous session - core recovery ran (backup={}, handlers={})",
                    outcome.restoredBackupId(), outcome.recoveredHandlerCount());
            return true;
        } catch (Throwable t) {
            log.warn("Crash recovery startup failed: {}", t.toString());
            return false;
        }
    }

    /** Registers a core {@link CrashRecoveryHandler} with the recovery service. */
    public static void registerHandler(CrashRecoveryHandler handler) {
        // Unlike onCrash, failures here propagate to the caller. If this is the first call, the
        // service is bound to HeroCrashHandler.crashDir().
        service(null).registerHandler(handler);
    }
}
