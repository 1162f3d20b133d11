/*
 * Holds static switches for three performance options, a rolling window of the last 60 recorded
 * FPS values, and text and score reports built from JVM Runtime figures. recordFps feeds the
 * window that getAverageFps reads. getPerformanceScore combines that average, heap use and the
 * switches into a score from 0 to 100. cleanupOnWorldUnload clears the window, at most once a
 * minute.
 */
package com.mivetix.mod.feature.perfstats;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class PerformanceManager {
    private static final Logger log = LoggerFactory.getLogger(PerformanceManager.class);
    
    private static boolean fpsOptimizerEnabled = false;
    private static boolean entityCullingEnabled = false;
    private static boolean particleReductionEnabled = false;
    
    /**
     * Oldest value at index 0; recordFps keeps at most 60 entries.
     */
    private static final List<Integer> fpsHistory = new ArrayList<>();
    /**
     * Wall-clock ms of the last cleanup; starting at 0 lets the first cleanup run.
     */
    private static long lastCleanup = 0;
    
    public static boolean isFpsOptimizerEnabled() { return fpsOptimizerEnabled; }
    public static boolean isEntityCullingEnabled() { return entityCullingEnabled; }
    public static boolean isParticleReductionEnabled() { return particleReductionEnabled; }
    
    public static void setFpsOptimizer(boolean enabled) {
        fpsOptimizerEnabled = enabled;
    }
    
    public static void setEntityCulling(boolean enabled) {
        entityCullingEnabled = enabled;
    }
    
    public static void setParticleReduction(boolean enabled) {
        particleReductionEnabled = enabled;
    }
    
    public static String getMemoryUsage() {
        Runtime rt = Runtime.getRuntime();
        // Used heap is allocated minus free, in whole MiB, truncated.
        long used = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
        long max = rt.maxMemory() / (1024 * 1024);
        // Math.max(1, max) avoids dividing by zero when max rounds down to 0 MiB; e.g. used 512
        // and max 2048 give "512/2048 MB (25%)".
        return used + "/" + max + " MB (" + (used * 100 / Math.max(1, max)) + "%)";
    }
    
    public static String getHardwareInfo() {
        Runtime rt = Runtime.getRuntime();
        int cpus = rt.availableProcessors();
        long maxMem = rt.maxMemory() / (1024 * 1024);
        return cpus + " CPUs, " + maxMem + " MB max";
    }
    
    public static void recordFps(int fps) {
        fpsHistory.add(fps);
        // When a 61st value arrives the oldest is dropped, so the average covers only the last 60
        // calls.
        if (fpsHistory.size() > 60) {
            fpsHistory.remove(0);
        }
    }
    
    public static int getAverageFps() {
        if (fpsHistory.isEmpty()) return 0;
        // The mean is truncated to an int; e.g. 59 and 60 give 59.5, returned as 59.
        return (int) fpsHistory.stream().mapToInt(Integer::intValue).average().orElse(0);
    }
    
    public static void cleanupOnWorldUnload() {
        long now = System.currentTimeMillis();
        // Calls within 60 s of the last cleanup do nothing, not even clearing the history.
        if (now - lastCleanup > 60000) {
            System.gc();
            fpsHistory.clear();
            lastCleanup = now;
        }
    }
    
    public static int getPerformanceScore() {
        int avgFps = getAverageFps();
        long usedMb = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024);
        long maxMb = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        int memoryPct = (int) (usedMb * 100 / Math.max(1, maxMb));
        
        int score = 0;
        // FPS gives up to 40 points, memory up to 30, each switch 10; e.g. average 45 fps (20)
        // plus 60% memory (15) plus culling on (10) scores 45.
        if (avgFps >= 60) score += 40;
        else if (avgFps >= 30) score += 20;
        
        if (memoryPct < 50) score += 30;
        else if (memoryPct < 75) score += 15;
        
        if (fpsOptimizerEnabled) score += 10;
        if (entityCullingEnabled) score += 10;
        if (particleReductionEnabled) score += 10;
        
        return Math.min(100, score);
    }
}
