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
 * The mod's fatal-crash handler: once installed it becomes the JVM default
 * {@link Thread.UncaughtExceptionHandler}, so any uncaught throwable is
 * captured before the JVM dies.
 *
 * <p>For every crash {@link #uncaughtException} does the following:
 *
 * <ol>
 *   <li><b>Persist the report</b> - {@link CrashReport} is written to
 *       {@link #getCrashDir()}.</li>
 *   <li><b>Backup feature state</b> - {@link FeatureStateBackup} snapshots the
 *       feature state as it stood when the game went down.</li>
 *   <li><b>Record with core recovery</b> - the crash is passed on to
 *       {@link CrashRecoveryBridge}.</li>
 *   <li><b>Write the marker</b> - a compact {@code last-crash.json} summary
 *       is written to the crash directory.</li>
 *   <li><b>Delegate</b> - the previously installed handler is invoked last.</li>
 * </ol>
 *
 * <p>The handler is reached from a JVM thread in an unknown state, so it
 * swallows its own failures rather than throwing.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(CrashHandler.class);

    /** File name of the last-crash marker inside {@link #getCrashDir()}. */
    public static final String LAST_CRASH_FILE = "last-crash.json";

    private final File crashDir;
    private final String modVersion;
    private final String mcVersion;

    /** Handler that was installed before us - delegated to after the report. */
    private volatile Thread.UncaughtExceptionHandler previous;

    /**
     * @param crashDir   directory crash reports are written to; {@code null}
     *                   falls back to {@code crash-reports/} in the working dir
     * @param modVersion MiveTix version; {@code null} becomes {@code "unknown"}
     * @param mcVersion  Minecraft version; {@code null} becomes {@code "unknown"}
     */
    public CrashHandler(File crashDir, String modVersion, String mcVersion) {
        // A relative path, so without a crashDir the reports land under whatever the working
        // directory is when the JVM starts.
        this.crashDir = crashDir != null ? crashDir : new File("crash-reports");
        this.modVersion = modVersion != null ? modVersion : "unknown";
        this.mcVersion = mcVersion != null ? mcVersion : "unknown";
    }

    /** Makes this handler the JVM-wide uncaught-exception handler. */
    public void install() {
        // The old handler is captured before ours replaces it. A second install() makes previous
        // point at this handler, and delegate() guards against that case.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        log.info("Crash handler installed (reports -> {})", crashDir.getAbsolutePath());
    }

    /** @return the directory crash reports are written to. */
    public File getCrashDir() {
        return crashDir;
    }

    /** @return the reported mod version. */
    public String getModVersion() {
        return modVersion;
    }

    /** @return the reported Minecraft version. */
    public String getMcVersion() {
        return mcVersion;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The marker runs last, after the report has been saved, so its reportFile names a file
        // that was already written. An exception at any step skips the later steps but still
        // reaches delegate().
        try {
            // 1. persist the crash report
            CrashReport report = CrashReport.fromThrowable(e, modVersion, mcVersion);
            File saved = report.save(crashDir);

            // 2. backup feature state as it stood at crash time
            FeatureStateBackup.backup(crashDir);

            // 3. record the crash with the core crash-recovery service
            CrashRecoveryBridge.onCrash(e, crashDir);

            // 4. write the last-crash.json summary
            writeLastCrashMarker(report, saved, t);

            // A null thread is logged as "?" here but written as "unknown" in the marker.
            log.error("Uncaught exception in '{}' - crash report saved to {}",
                    t != null ? t.getName() : "?", saved.getAbsolutePath());
        } catch (Throwable handlerFailure) {
            // Throwable is swallowed so that a failure while recording the crash can never stop
            // delegation to the previous handler.
            log.error("Crash handler failed to record crash", handlerFailure);
        } finally {
            // Always hand off to whoever was installed before us.
            delegate(t, e);
        }
    }

    /** Delegates to the previously installed handler, or prints the trace. */
    private void delegate(Thread t, Throwable e) {
        Thread.UncaughtExceptionHandler prev = previous;
        // The prev != this check stops infinite recursion when install() ran twice and this
        // handler recorded itself as the previous one.
        if (prev != null && prev != this) {
            try {
                prev.uncaughtException(t, e);
            } catch (Throwable ignore) {
                // failures of the previous handler are ignored
            }
            // The stack trace is printed only when no other handler exists, so the previous
            // handler does not get a duplicate trace.
            return;
        }
        try {
            if (e != null) {
                e.printStackTrace();
            }
        } catch (Throwable ignore) {
            // nothing else to do - we are going down
        }
    }

    /** Writes {@code last-crash.json} in the crash directory - a compact pointer to the report. */
    private void writeLastCrashMarker(CrashReport report, File reportFile, Thread t) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append("\"crashId\":").append(Json.quote(report.id())).append(',');
        sb.append("\"timestamp\":").append(report.timestamp()).append(',');
        sb.append("\"thread\":").append(Json.quote(t != null ? t.getName() : "unknown")).append(',');
        // A null report file is written as an empty string, so the field is always present.
        sb.append("\"reportFile\":").append(Json.quote(reportFile != null ? reportFile.getName() : "")).append(',');
        sb.append("\"exceptionClass\":").append(Json.quote(report.exceptionClass())).append(',');
        sb.append("\"exceptionMessage\":").append(Json.quote(report.exceptionMessage())).append(',');
        // This is a fixed name. It is not read from the backup that FeatureStateBackup just wrote.
        sb.append("\"backupFile\":").append(Json.quote("feature-state-backup.json")).append(',');
        sb.append("\"activeFeatures\":[");
        List<String> features = report.activeFeatures();
        // Names are joined with commas, so ["a","b"] becomes ["a","b"] in the JSON. An empty list
        // gives [].
        for (int i = 0; i < features.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(Json.quote(features.get(i)));
        }
        sb.append("]}");
        // Files.writeString truncates an existing file, so only the most recent crash is kept. An
        // IOException here falls through to the catch in uncaughtException.
        Files.writeString(new File(crashDir, LAST_CRASH_FILE).toPath(), sb.toString(), StandardCharsets.UTF_8);
    }
}
