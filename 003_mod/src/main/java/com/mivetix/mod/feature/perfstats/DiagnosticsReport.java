package com.mivetix.mod.feature.perfstats;

import java.util.Date;
import java.util.Map;

/**
 * Client-side diagnostics report builder: combines live metrics with sampled
 * history into a single shareable text block, plus tuning advice based on
 * FPS thresholds.
 */
public final class DiagnosticsReport {

    private DiagnosticsReport() {}

    /**
     * Build a diagnostics report from a live snapshot and an optional sample history.
     *
     * @param live      live metric snapshot (label → value)
     * @param samples   optional history for average FPS/memory (may be null)
     * @param settings  settings snapshot (may be null or empty)
     * @param features  formatted feature summary
     * @param profileName current profile label
     * @param benchmark formatted benchmark result (section skipped when null or empty)
     * @return full text report (never null)
     */
    public static String build(Map<String, Object> live,
                               SampleHistory samples,
                               Map<String, String> settings,
                               String features,
                               String profileName,
                               String benchmark) {
        // Sections appear in a fixed order. The live-metrics header is always written, even when
        // live is null.
        StringBuilder sb = new StringBuilder();
        sb.append("Hero Client Diagnostics Report\n");
        sb.append("Generated: ").append(new java.util.Date()).append('\n');
        sb.append("Profile: ").append(profileName == null ? "custom" : profileName).append('\n');
        sb.append('\n');
        sb.append("== Live metrics ==\n");
        if (live != null) {
            for (Map.Entry<String, Object> entry : live.entrySet()) {
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }
        }
        // Written only when history exists. Either average may be null and is then shown as "n/a".
        if (samples != null && !samples.isEmpty()) {
            Float avgFps = samples.averageFps();
            Long avgMem = samples.averageMemoryMB();
            sb.append('\n').append("== Sample history (")
                    .append(samples.size()).append(" samples) ==\n");
            sb.append("Average FPS: ").append(avgFps != null ? String.format("%.1f", avgFps) : "n/a").append('\n');
            sb.append("Average memory: ").append(avgMem != null ? avgMem + " MB" : "n/a").append('\n');
        }
        if (settings != null && !settings.isEmpty()) {
            sb.append('\n').append("== Settings ==\n");
            for (Map.Entry<String, String> entry : settings.entrySet()) {
                sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
            }
        }
        sb.append('\n').append("== Features ==\n");
        sb.append("Enabled/total: ").append(features == null ? "n/a" : features).append('\n');
        if (benchmark != null && !benchmark.isEmpty()) {
            sb.append('\n').append("== Benchmark ==\n").append(benchmark).append('\n');
        }
        return sb.toString();
    }

    /**
     * Produce a short, actionable tuning advice string from current FPS + state.
     */
    public static String adaptiveAdvice(float avgFps, boolean culling, boolean particles, boolean optimizer) {
        // Zero or less means no data yet. 55 and above needs no advice; below 30 is labelled low,
        // and 30 to 54.9 moderate.
        if (avgFps <= 0) return "Collecting samples...";
        if (avgFps >= 55) return "Running great · no changes needed";
        StringBuilder advice = new StringBuilder();
        if (avgFps < 30) {
            advice.append("Low FPS: ");
        } else {
            advice.append("Moderate FPS: ");
        }
        if (!culling) advice.append("enable entity culling · ");
        if (!particles) advice.append("reduce particles · ");
        if (!optimizer) advice.append("enable the FPS optimizer · ");
        // Removes the trailing " · " (3 characters). With all three options already on, only the
        // prefix such as "Moderate FPS: " remains.
        if (advice.toString().endsWith("· ")) {
            advice.setLength(advice.length() - 3);
        }
        return advice.toString();
    }

    /**
     * Compact numeric summary line.
     */
    public static String summaryLine(float fps, long memoryMb, double cpuLoad) {
        // cpuLoad is a fraction, and fps is rounded to a whole number. Example: 59.6 fps, 2048 MB
        // and 0.42 give "FPS 60 · mem 2048 MB · cpu 42%".
        return String.format("FPS %d · mem %d MB · cpu %.0f%%",
                Math.round(fps), memoryMb, cpuLoad * 100.0);
    }
}
