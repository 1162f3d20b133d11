/*
 * Draws three text lines, FPS, heap use and garbage collection since the previous draw, at a given
 * position while the static switch is on and mc.field_1724 is not null. FPS comes from the
 * dashboard's frame-time monitor, falling back to mc.method_47599() when that reports zero or
 * less. Each line is coloured by thresholds with § formatting codes. The GC line depends on totals
 * kept between render calls.
 */
package com.mivetix.mod.feature.perfstats;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.performance.FrameTimeMonitor;
import com.mivetix.mod.DrawStringCompat;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Renders performance stats overlay (FPS + GC + memory). */
public class PerformanceStatsOverlay {
    private static final Logger log = LoggerFactory.getLogger(PerformanceStatsOverlay.class);
    private static boolean enabled = false;
    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean value) { enabled = value; log.info("PerfStats {}", value ? "enabled" : "disabled"); }
    public static void toggle() { setEnabled(!enabled); }
    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551(); if (mc.field_1724 == null) return;
        class_327 font = mc.field_1772;
        FrameTimeMonitor ftm = PerformanceDashboard.get().frameTimeMonitor();
        float fpsFtm = ftm.currentFps();
        // A monitor value of zero or less switches to mc.method_47599().
        int fps = fpsFtm > 0 ? (int)fpsFtm : mc.method_47599();
        float avgFps = ftm.averageFps();
        // 60 fps and above gets §a, 30 to 59 gets §e, below 30 gets §c.
        String fpsColor = fps >= 60 ? "§a" : fps >= 30 ? "§e" : "§c";
        Runtime rt = Runtime.getRuntime();
        long usedMB = (rt.totalMemory() - rt.freeMemory()) / (1024*1024);
        long maxMB = rt.maxMemory() / (1024*1024);
        // Math.max(1, maxMB) avoids division by zero; e.g. 900 of 1024 MB gives 87%, which gets §c
        // (60% and 85% are the cut-offs).
        long memPct = usedMB*100/Math.max(1,maxMB);
        String memColor = memPct < 60 ? "§a" : memPct < 85 ? "§e" : "§c";
        String gc = gcInfo();
        // The average suffix is left out while averageFps is 0 or less.
        String avgText = avgFps > 0 ? " §7(avg " + (int)avgFps + ")" : "";
        // Lines are drawn 10 units apart, starting at y.
        DrawStringCompat.draw(gui, font, fpsColor+fps+" fps"+avgText, x, y, 0);
        DrawStringCompat.draw(gui, font, memColor+usedMB+"/"+maxMB+" MB", x, y+10, 0);
        DrawStringCompat.draw(gui, font, "§7GC: "+gc, x, y+20, 0);
    }
    /**
     * Totals from the previous gcInfo call; a count of 0 means no baseline yet.
     */
    private static long lastGcTime=0, lastGcCount=0;
    private static String gcInfo() {
        var gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
        long totalGcCount = gcBeans.stream().mapToLong(GarbageCollectorMXBean::getCollectionCount).sum();
        long totalGcTime = gcBeans.stream().mapToLong(GarbageCollectorMXBean::getCollectionTime).sum();
        // Records the baseline and shows zeros; this repeats on every call while the JVM's total
        // collection count is still 0.
        if (lastGcCount == 0) { lastGcCount = totalGcCount; lastGcTime = totalGcTime; return "0ms (0)"; }
        long deltaCount = totalGcCount - lastGcCount;
        long deltaTime = totalGcTime - lastGcTime;
        lastGcCount = totalGcCount; lastGcTime = totalGcTime;
        // Time and count since the previous render; e.g. totals of 120 ms/8 after 100 ms/6 give
        // "20ms (2)".
        return deltaTime + "ms (" + deltaCount + ")";
    }
}
