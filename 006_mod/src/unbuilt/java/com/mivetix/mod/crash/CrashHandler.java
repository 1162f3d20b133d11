package com.mivetix.mod.crash;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.json.Json;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Default uncaught exception handler that produces a structured
 * {@link CrashReport} file in the configured crash-report directory.
 * After generating the report it invokes
 * {@link FeatureStateBackup#backup(File)} and writes a last-crash marker.
 *
 * <p>The handler always delegates to the previously installed
 * {@link Thread.UncaughtExceptionHandler} after recording the crash,
 * or prints the stack trace if there was none.</p>
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(CrashHandler.class);

    /** Last-crash marker file name placed in the crash report directory. */
    public static final String LAST_CRASH_FILE = "last-crash.json";

    private final File crashDir;
    private final String modVersion;
    private final String mcVersion;
    private volatile Thread.UncaughtExceptionHandler previous;

    public CrashHandler(File crashDir, String modVersion, String mcVersion) {
        // Null arguments fall back to a relative "crash-reports" directory and "unknown" versions,
        // so later file and log calls never see null.
        this.crashDir = crashDir != null ? crashDir : new File("crash-reports");
        this.modVersion = modVersion != null ? modVersion : "unknown";
        this.mcVersion = mcVersion != null ? mcVersion : "unknown";
    }

    /** Install this handler as the default uncaught exception handler. */
    public void install() {
        // The previous handler must be captured before replacing it; otherwise delegation would
        // lose it.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        log.info("Crash handler installed (reports -> {})", crashDir.getAbsolutePath());
    }

    public File getCrashDir() {
        return crashDir;
    }

    public String getModVersion() {
        return modVersion;
    }

    public String getMcVersion() {
        return mcVersion;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Steps run in order: report, feature backup, marker. A failure skips the remaining steps,
        // but finally still delegates, so the crash is always passed on.
        try {
            CrashReport report = CrashReport.fromThrowable(e, modVersion, mcVersion);
            File saved = report.save(crashDir);
            FeatureStateBackup.backup(crashDir);
            writeLastCrashMarker(report, saved, t);
            log.error("Uncaught exception in '{}' - crash report saved to {}",
                    t != null ? t.getName() : "?", saved.getAbsolutePath());
        } catch (Throwable handlerFailure) {
            // Never let the crash handler itself throw.
            log.error("Crash handler failed to record crash", handlerFailure);
        } finally {
            delegate(t, e);
        }
    }

    private void delegate(Thread t, Throwable e) {
        Thread.UncaughtExceptionHandler handler = previous;
        // Skipping "this" prevents endless recursion when install() ran twice and the previous
        // handler is this same instance.
        if (handler != null && handler != this) {
            try {
                handler.uncaughtException(t, e);
            } catch (Throwable ignored) {
                // Defensive: never propagate upward.
            }
        } else {
            // No previous handler: fall through to default JVM trace.
            try {
                if (e != null) {
                    e.printStackTrace();
                }
            } catch (Throwable ignored) {
                // ignore
            }
        }
    }

    /**
     * Writes a small {@code last-crash.json} marker file alongside the
     * crash report so tooling can locate the most recent crash quickly
     * without scanning every dump file.
     */
    private void writeLastCrashMarker(CrashReport report, File reportFile, Thread t) throws IOException {
        var sb = new StringBuilder();
        sb.append('{');
        sb.append("\"crashId\":").append(Json.quote(report.id())).append(',');
        sb.append("\"timestamp\":").append(report.timestamp()).append(',');
        sb.append("\"thread\":").append(Json.quote(t != null ? t.getName() : "unknown")).append(',');
        sb.append("\"reportFile\":").append(Json.quote(reportFile != null ? reportFile.getName() : "")).append(',');
        sb.append("\"exceptionClass\":").append(Json.quote(report.exceptionClass())).append(',');
        sb.append("\"exceptionMessage\":").append(Json.quote(report.exceptionMessage())).append(',');
        sb.append("\"backupFile\":").append(Json.quote("feature-state-backup.json")).append(',');
        sb.append("\"activeFeatures\":[");
        List<String> features = report.activeFeatures();
        for (int i = 0; i < features.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(Json.quote(features.get(i)));
        }
        sb.append("]}");

        // The marker has a fixed name and is overwritten on each crash, so it only describes the
        // latest one.
        var marker = new File(crashDir, LAST_CRASH_FILE);
        Files.writeString(marker.toPath(), sb.toString(),
                StandardCharsets.UTF_8);
    }
}
