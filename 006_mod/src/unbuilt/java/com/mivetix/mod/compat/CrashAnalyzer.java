/*
 * Writes error reports as text files in a fixed subfolder of field_1697 and feeds failures into
 * ModCompatibility. init creates the folder and must run before reportCrash, whose FileWriter
 * otherwise fails; that failure is only logged. handleMixinError writes no file but marks the
 * named feature as ERROR, which makes MixinValidator skip it afterwards.
 */
package com.mivetix.mod.compat;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.class_310;

/**
 * 崩溃分析器
 * 记录崩溃报告
 */
public class CrashAnalyzer {

    private static final Logger log = LoggerFactory.getLogger(CrashAnalyzer.class);
    private static final String CRASH_DIR = "mivetix-crashes";

    /**
     * 初始化崩溃分析器
     */
    public static void init() {
        File dir = Path.of(class_310.method_1551().field_1697.getAbsolutePath(), CRASH_DIR)
            .toFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        log.info("CrashAnalyzer initialized, reports go to: {}", dir.getAbsolutePath());
    }

    /**
     * 记录崩溃报告
     */
    public static void reportCrash(String source, Throwable error) {
        // The name has one-second resolution, so two reports in the same second share one file,
        // and FileWriter, opened without append, replaces the earlier one.
        String time = LocalDateTime.now()
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss"));
        File file = Path.of(
            class_310.method_1551().field_1697.getAbsolutePath(),
            CRASH_DIR, "crash-" + time + ".txt"
        ).toFile();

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
            log.error("Failed to save crash report: {}", e.getMessage());
        }
    }

    /**
     * 报告 Mixin 错误
     */
    public static void handleMixinError(String mixinName, Throwable error) {
        log.error("[Compat] Mixin '{}' failed: {}", mixinName, error.getMessage());
        // mixinName becomes the feature key, so it must match the name given to safeExecute or
        // safeCompute for the skip to take effect.
        ModCompatibility.reportFeatureState(mixinName, ModCompatibility.FeatureState.ERROR,
            error.getMessage());
    }
}
