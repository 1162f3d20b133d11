/*
 * Captures one failure as an immutable record. fromThrowable gathers the exception class, message
 * and stack trace, JVM, OS and memory properties, and the features FeatureRegistry reports as
 * enabled. It hands all of it to the constructor, which copies it. The record can be rendered as
 * hand-built JSON through Json.quote or as a plain-text dump, and save writes the text form to a
 * time-stamped file in a given directory. Every field is fixed at construction, so all renderings
 * of one report agree.
 */
package com.mivetix.mod.crash;

import com.mivetix.mod.json.Json;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Crash report — captures the exception, the full stack trace, system
 * information and the features active at the time of the crash.
 *
 * <p>Reports can be rendered as JSON ({@link #toJson()}) or as plain
 * text ({@link #toText()}); {@link #save(File)} writes the plain-text
 * form to a {@code .txt} file.</p>
 */
public class CrashReport {

    /**
     * withZone is needed because an Instant has no zone and cannot be formatted into date fields
     * without one. File names come out as mivetix-yyyy-MM-dd_HH.mm.ss.txt, precise only to the
     * second and independent of the report id.
     */
    private static final DateTimeFormatter FILE_STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss").withZone(ZoneId.systemDefault());

    private final String id;
    private final long timestamp;
    private final String modVersion;
    private final String mcVersion;
    private final String javaVersion;
    private final String exceptionClass;
    private final String exceptionMessage;
    private final StackTraceElement[] stackTrace;
    private final Map<String, String> systemInfo;
    private final List<String> activeFeatures;

    public CrashReport(String id, long timestamp, String modVersion, String mcVersion,
                       String javaVersion, String exceptionClass, String exceptionMessage,
                       StackTraceElement[] stackTrace, Map<String, String> systemInfo,
                       List<String> activeFeatures) {
        this.id = id;
        this.timestamp = timestamp;
        this.modVersion = modVersion;
        this.mcVersion = mcVersion;
        this.javaVersion = javaVersion;
        this.exceptionClass = exceptionClass;
        this.exceptionMessage = exceptionMessage;
        // Null inputs become empty containers and non-null ones are copied, so the renderers never
        // meet null containers and callers cannot change the report afterwards; Map.copyOf and
        // List.copyOf reject null elements.
        this.stackTrace = stackTrace == null ? new StackTraceElement[0] : stackTrace.clone();
        this.systemInfo = systemInfo == null ? Map.of() : Map.copyOf(systemInfo);
        this.activeFeatures = activeFeatures == null ? List.of() : List.copyOf(activeFeatures);
    }

    public String id() { return id; }
    public long timestamp() { return timestamp; }
    public String modVersion() { return modVersion; }
    public String mcVersion() { return mcVersion; }
    public String javaVersion() { return javaVersion; }
    public String exceptionClass() { return exceptionClass; }
    public String exceptionMessage() { return exceptionMessage; }
    /**
     * Returns a copy because an array cannot be made read-only; the map and list need no copy
     * since the constructor already made them unmodifiable.
     */
    public StackTraceElement[] stackTrace() { return stackTrace.clone(); }
    public Map<String, String> systemInfo() { return systemInfo; }
    public List<String> activeFeatures() { return activeFeatures; }

    /* ---------- Serialisation ---------- */

    public String toJson() {
        var sb = new StringBuilder();
        sb.append('{');
        sb.append(Json.quote("id")).append(':').append(Json.quote(id)).append(',');
        sb.append("\"timestamp\":").append(timestamp).append(',');
        sb.append(Json.quote("modVersion")).append(':').append(Json.quote(modVersion)).append(',');
        sb.append(Json.quote("mcVersion")).append(':').append(Json.quote(mcVersion)).append(',');
        sb.append(Json.quote("javaVersion")).append(':').append(Json.quote(javaVersion)).append(',');
        sb.append(Json.quote("exceptionClass")).append(':').append(Json.quote(exceptionClass)).append(',');
        sb.append(Json.quote("exceptionMessage")).append(':').append(Json.quote(exceptionMessage)).append(',');

        sb.append("\"stackTrace\":[");
        for (int i = 0; i < stackTrace.length; i++) {
            if (i > 0) sb.append(',');
            var e = stackTrace[i];
            // String.valueOf turns a missing file name into the text "null", and the line number
            // goes out unquoted, giving frames such as
            // {"class":"a.B","method":"run","file":"B.java","line":42}.
            sb.append("{\"class\":").append(Json.quote(String.valueOf(e.getClassName())))
              .append(",\"method\":").append(Json.quote(String.valueOf(e.getMethodName())))
              .append(",\"file\":").append(Json.quote(String.valueOf(e.getFileName())))
              .append(",\"line\":").append(e.getLineNumber())
              .append('}');
        }
        sb.append("],");

        sb.append("\"systemInfo\":{");
        // The flag puts a comma before every entry but the first, and an empty map renders as {}.
        boolean first = true;
        for (var entry : systemInfo.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            sb.append(Json.quote(entry.getKey())).append(':').append(Json.quote(entry.getValue()));
        }
        sb.append("},");

        sb.append("\"activeFeatures\":[");
        for (int i = 0; i < activeFeatures.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(Json.quote(activeFeatures.get(i)));
        }
        sb.append("]}");
        return sb.toString();
    }

    /* ---------- Capture ---------- */

    /**
     * Builds a crash report from a {@link Throwable}. The
     * {@code crashId} is derived from the timestamp + random suffix so
     * reports don't collide.
     */
    public static CrashReport fromThrowable(Throwable t, String modVersion, String mcVersion) {
        long now = System.currentTimeMillis();
        // Produces ids shaped like crash-<millis>-3f2a9c1b, where the suffix is the first eight
        // hex digits of a random UUID.
        String id = "crash-" + now + "-" + UUID.randomUUID().toString().substring(0, 8);
        String exceptionClass = t != null ? t.getClass().getName() : "java.lang.UnknownError";
        // A null throwable yields a placeholder class name, an empty message and an empty trace,
        // so a report can still be built.
        String exceptionMessage = t != null && t.getMessage() != null ? t.getMessage() : "";
        StackTraceElement[] stackTrace = t != null && t.getStackTrace() != null
                ? t.getStackTrace().clone()
                : new StackTraceElement[0];
        String javaVersion = System.getProperty("java.version", "unknown");

        var systemInfo = new LinkedHashMap<String, String>();
        // safePut skips the nulls that System.getProperty returns for unset properties, because
        // the constructor's Map.copyOf would otherwise throw.
        safePut(systemInfo, "java.version", javaVersion);
        safePut(systemInfo, "java.vendor", System.getProperty("java.vendor"));
        safePut(systemInfo, "java.vm.name", System.getProperty("java.vm.name"));
        safePut(systemInfo, "os.name", System.getProperty("os.name"));
        safePut(systemInfo, "os.version", System.getProperty("os.version"));
        safePut(systemInfo, "os.arch", System.getProperty("os.arch"));
        safePut(systemInfo, "user.name", System.getProperty("user.name"));
        safePut(systemInfo, "working.directory", System.getProperty("user.dir"));
        safePut(systemInfo, "available.processors", String.valueOf(Runtime.getRuntime().availableProcessors()));
        // Integer division by 1,048,576 floors to whole megabytes, so 4294967296 bytes becomes
        // 4096 and anything under 1 MB becomes 0.
        safePut(systemInfo, "max.memory.mb", String.valueOf(Runtime.getRuntime().maxMemory() / (1024 * 1024)));
        safePut(systemInfo, "total.memory.mb", String.valueOf(Runtime.getRuntime().totalMemory() / (1024 * 1024)));
        safePut(systemInfo, "free.memory.mb", String.valueOf(Runtime.getRuntime().freeMemory() / (1024 * 1024)));
        safePut(systemInfo, "minecraft.version", mcVersion);
        safePut(systemInfo, "mod.version", modVersion);
        safePut(systemInfo, "timestamp.iso", Instant.ofEpochMilli(now).toString());
        // Added only when a cause exists; a RuntimeException wrapping an IOException with message
        // "disk" records java.io.IOException: disk.
        if (t != null && t.getCause() != null) {
            Throwable root = rootCause(t);
            safePut(systemInfo, "root.cause", root.getClass().getName()
                    + (root.getMessage() != null ? ": " + root.getMessage() : ""));
        }

        var activeFeatures = new ArrayList<String>();
        try {
            Map<String, Boolean> snapshot = FeatureRegistry.getStateSnapshot();
            for (var entry : snapshot.entrySet()) {
                // Boolean.TRUE.equals also treats a null state as inactive, so only features
                // explicitly set to true are listed.
                if (Boolean.TRUE.equals(entry.getValue())) {
                    activeFeatures.add(entry.getKey());
                }
            }
        } catch (Throwable ignored) {
            // FeatureRegistry unavailable: record an empty list rather
            // than fail.
        }

        return new CrashReport(id, now, modVersion, mcVersion, javaVersion,
                exceptionClass, exceptionMessage, stackTrace, systemInfo, activeFeatures);
    }

    /**
     * Saves the crash report as plain text into {@code dir} and returns
     * the written {@code .txt} file.
     */
    public File save(File dir) {
        // A null dir goes straight into new File(null, name), which resolves the name against the
        // working directory.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir,
                "mivetix-" + FILE_STAMP.format(Instant.ofEpochMilli(timestamp)) + ".txt");
        String content = toText();
        try {
            // UTF-8 is tried first. On an IOException or a runtime error such as an invalid path,
            // it retries with FileWriter, which uses the platform charset. A second failure is
            // swallowed, so the returned File may not exist.
            Files.writeString(file.toPath(), content,
                    StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            try (var w = new FileWriter(file)) {
                w.write(content);
            } catch (IOException ignored) {
            }
        }
        return file;
    }

    /** Plain-text dump for human consumption. */
    public String toText() {
        var sb = new StringBuilder();
        sb.append("---- MiveTix Crash Report ----\n");
        sb.append("Id: ").append(id).append('\n');
        sb.append("Time: ").append(Instant.ofEpochMilli(timestamp)).append('\n');
        sb.append("Mod version: ").append(modVersion).append('\n');
        sb.append("Minecraft: ").append(mcVersion).append('\n');
        sb.append("Java: ").append(javaVersion).append('\n');
        sb.append("Exception: ").append(exceptionClass).append(": ").append(exceptionMessage).append('\n');
        sb.append("\nStack trace:\n");
        for (var e : stackTrace) {
            // Each frame is a tab, "at" and StackTraceElement.toString, the same layout the JVM
            // uses when printing a stack trace.
            sb.append("\tat ").append(e).append('\n');
        }
        sb.append("\nSystem info:\n");
        for (var entry : systemInfo.entrySet()) {
            sb.append("  ").append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        sb.append("\nActive features (").append(activeFeatures.size()).append("):\n");
        for (var feat : activeFeatures) {
            sb.append("  ").append(feat).append('\n');
        }
        return sb.toString();
    }

    /* ---------- Internal helpers ---------- */

    private static void safePut(Map<String, String> map, String key, String value) {
        if (value != null) map.put(key, value);
    }

    private static Throwable rootCause(Throwable t) {
        Throwable current = t;
        int guard = 0;
        // Follows the cause chain to its last link. It stops at a throwable that is its own cause
        // and after at most 16 steps, so A caused by B caused by C returns C, and a longer cycle
        // cannot loop forever.
        while (current.getCause() != null && current.getCause() != current && guard++ < 16) {
            current = current.getCause();
        }
        return current;
    }
}
