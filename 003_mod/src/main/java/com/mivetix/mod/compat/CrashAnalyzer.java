package com.mivetix.mod.compat;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.client.Minecraft;

/**
 * Crash analyzer and reporting system.
 * Captures crash context and writes reports.
 *
 * Writes reports to the mivetix-crashes folder in the game directory.
 */
public class CrashAnalyzer {
    private static final Logger log = LoggerFactory.getLogger(CrashAnalyzer.class);
    private static final String CRASH_DIR = "mivetix-crashes";

    /**
     * Initialize the crash analyzer.
     * Creates the crash report directory.
     */
    public static void init() {
        // Needs the Minecraft instance to exist already, since the path starts from its
        // gameDirectory.
        File dir = Path.of(Minecraft.getInstance().gameDirectory.getAbsolutePath(), CRASH_DIR).toFile();
        // If the folder cannot be created, reportCrash later cannot open its file and only logs
        // that failure.
        if (!dir.exists()) dir.mkdirs();
        log.info("CrashAnalyzer initialized, reports go to: {}", dir.getAbsolutePath());
    }

    /**
     * Generate a crash report from a captured throwable.
     * Writes to the crash directory with timestamp.
     *
     * @param source Name of the source (e.g., "MixinGameRenderer/render")
     * @param error The throwable to report
     */
    public static void reportCrash(String source, Throwable error) {
        // Dashes instead of colons keep the timestamp usable in a filename, giving
        // crash-yyyy-MM-dd_HH-mm-ss.txt.
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"));
        File file = Path.of(Minecraft.getInstance().gameDirectory.getAbsolutePath(), CRASH_DIR,
                "crash-" + time + ".txt").toFile();

        // FileWriter replaces any existing file with the same name.
        try (PrintWriter pw = new PrintWriter(new FileWriter(file))) {
            pw.println("=== Hero Client Crash Report ===");
            pw.println("Time: " + time);
            pw.println("Source: " + source);
            pw.println("MC Version: " + McCompat.mcVersionName());
            pw.println("Mod Version: 1.9.2");
            pw.println();
            error.printStackTrace(pw);
            pw.println("=== End Report ===");

            log.error("Crash report saved to: {} (source: {})", file.getAbsolutePath(), source);
        } catch (Exception e) {
            // Exceptions while writing are only logged, not rethrown to the caller.
            log.error("Failed to save crash report: {}", e.getMessage());
        }
    }

    /**
     * Log a Mixin error and mark the feature as errored.
     * Does NOT crash the game; allows other features to continue.
     *
     * @param mixinName Name of the failing Mixin
     * @param error The error thrown
     */
    public static void handleMixinError(String mixinName, Throwable error) {
        log.error("[Compat] Mixin '{}' failed: {}", mixinName, error.getMessage());
        // The state detail is error.getMessage() as-is, so it may be null for errors without a
        // message.
        ModCompatibility.reportFeatureState(mixinName, ModCompatibility.FeatureState.ERROR, error.getMessage());
    }
}
