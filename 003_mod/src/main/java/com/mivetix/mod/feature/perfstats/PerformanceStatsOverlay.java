/*
 * Draws a three-line stats HUD (FPS, heap use, GC activity) at a given position, but only while
 * the static enabled flag is on and a player exists. render reads current and average FPS from the
 * dashboard's frame-time monitor and colors each line by fixed thresholds. gcInfo keeps the
 * previous GC totals in static fields, so each render reports only the collections since the
 * previous frame.
 */
package com.mivetix.mod.feature.perfstats;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.performance.FrameTimeMonitor;
import com.mivetix.mod.DrawStringCompat;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class PerformanceStatsOverlay {

    private static final Logger log = LoggerFactory.getLogger(PerformanceStatsOverlay.class);

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("PerfStats {}", value ? "enabled" : "disabled");
    }

    public static void toggle() {
        enabled = !enabled;
        log.info("PerfStats {}", enabled ? "enabled" : "disabled");
    }

    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        Font font = mc.font;
        FrameTimeMonitor ftm = PerformanceDashboard.get().frameTimeMonitor();
        float fpsFtm = ftm.currentFps();
        // The monitor's value is used only when it is positive; otherwise the client's own FPS
        // counter is shown.
        int fps = fpsFtm > 0 ? (int) fpsFtm : mc.getFps();
        float avgFps = ftm.averageFps();

        // These are Minecraft formatting codes: green at 60 fps or more, yellow from 30 to 59, red
        // below 30.
        String fpsColor = fps >= 60 ? "\u00A7a" : fps >= 30 ? "\u00A7e" : "\u00A7c";
        Runtime rt = Runtime.getRuntime();
        long usedMB = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
        long maxMB = rt.maxMemory() / (1024 * 1024);
        // The Math.max guard prevents a division by zero when the max heap rounds down to 0 MB.
        // For example, 1536 used of 4096 gives 37%, which shows green.
        long memPct = usedMB * 100L / Math.max(1, maxMB);
        String memColor = memPct < 60 ? "\u00A7a" : memPct < 85 ? "\u00A7e" : "\u00A7c";
        String gc = gcInfo();

        String avgText = avgFps > 0 ? " \u00A77(avg " + (int) avgFps + ")" : "";
        DrawStringCompat.draw(gui, font, fpsColor + fps + " fps" + avgText, x, y, 0xFFFFFFFF);
        DrawStringCompat.draw(gui, font, memColor + usedMB + "/" + maxMB + " MB", x, y + 10, 0xFFFFFFFF);
        DrawStringCompat.draw(gui, font, "\u00A77GC: " + gc, x, y + 20, 0xFFFFFFFF);
    }

    private static long lastGcTime = 0;
    private static long lastGcCount = 0;

    /** GC time and collection count since the previous call. */
    private static String gcInfo() {
        // The counts and times are summed across every registered collector, so young and old
        // generation work is reported together.
        long totalGcCount = ManagementFactory.getGarbageCollectorMXBeans().stream()
            .mapToLong(GarbageCollectorMXBean::getCollectionCount).sum();
        long totalGcTime = ManagementFactory.getGarbageCollectorMXBeans().stream()
            .mapToLong(GarbageCollectorMXBean::getCollectionTime).sum();

        // The first call only records a baseline and reports zero. While no collection has
        // happened yet, the count stays 0 and every call takes this branch.
        if (lastGcCount == 0) {
            lastGcCount = totalGcCount;
            lastGcTime = totalGcTime;
            return "0ms (0)";
        }

        // For example, totals moving from 12 collections and 340 ms to 14 and 365 ms render as
        // "25ms (2)".
        long deltaCount = totalGcCount - lastGcCount;
        long deltaTime = totalGcTime - lastGcTime;
        lastGcCount = totalGcCount;
        lastGcTime = totalGcTime;
        return deltaTime + "ms (" + deltaCount + ")";
    }
}
