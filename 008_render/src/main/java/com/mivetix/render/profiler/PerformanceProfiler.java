package com.mivetix.render.profiler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lightweight performance profiler.
 * <p>
 * Measures frame time and the time spent in named sections.
 * <p>
 * Usage:
 * <pre>
 *   profiler.beginFrame();
 *   profiler.push("update");    // auto-timed
 *   profiler.pop();
 *   profiler.push("render");
 *   profiler.pop();
 *   profiler.endFrame();
 * </pre>
 */
public class PerformanceProfiler {

    private final Map<String, ProfileSection> sections = new ConcurrentHashMap<>();
    /**
     * Names of open sections, most recent first; pop() ends whichever was pushed last.
     */
    private final Deque<String> stack = new ArrayDeque<>();
    private boolean enabled = true;
    private int sampleCount;
    private long frameStartNanos;

    // ─── Frame lifecycle ─────────────────────────────────────────────────

    /** Mark the start of a new frame. */
    public void beginFrame() {
        if (!enabled) return;
        frameStartNanos = System.nanoTime();
    }

    /** Mark the end of the current frame. Must match begin. */
    public void endFrame() {
        if (!enabled) return;
        var frameTime = System.nanoTime() - frameStartNanos;
        // Frame times go into the "frame" entry, shared with any section pushed under that name.
        var frame = sections.computeIfAbsent("frame", ProfileSection::new);
        frame.record(frameTime);
        sampleCount++;
    }

    // ─── Section profiling ───────────────────────────────────────────────

    /** Start timing a named section. Must have a matching {@link #pop()}. */
    public void push(String name) {
        if (!enabled) return;
        stack.push(name);
        // A section holds one start time, so pushing a name already open restarts its timer and
        // the outer pop measures from the inner push.
        var section = sections.computeIfAbsent(name, ProfileSection::new);
        section.begin(System.nanoTime());
    }

    /** End timing the current section. */
    public void pop() {
        if (!enabled) return;
        var name = stack.poll();
        // An unmatched pop does nothing.
        if (name == null) return;
        var section = sections.get(name);
        if (section != null) section.end(System.nanoTime());
    }

    /** Get a section by name. */
    public ProfileSection get(String name) { return sections.get(name); }

    /** Get all sections. */
    public Map<String, ProfileSection> getAll() {
        // Unmodifiable snapshot of the mapping; the ProfileSection values are the same live
        // objects.
        return Map.copyOf(sections);
    }

    /** Clear all profiles. */
    public void reset() {
        sections.clear();
        stack.clear();
        sampleCount = 0;
    }

    /** Enable/disable profiling. Disabling also clears all collected data. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling drops all data, including open sections, so re-enabling starts from empty
        // counts.
        if (!enabled) reset();
    }

    public boolean isEnabled() { return enabled; }
    public int sampleCount() { return sampleCount; }

    // ─── Report ──────────────────────────────────────────────────────────

    /** Generate a performance report string. */
    public String report() {
        var sb = new StringBuilder();
        sb.append("=== Performance Report ===\n");
        // Sorted by name so report lines keep a stable order.
        sections.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> {
                    var s = e.getValue();
                    sb.append(String.format("  %-24s avg=%7.2fms  min=%7.2fms  max=%7.2fms  count=%d\n",
                            e.getKey(), s.avgMs(), s.minMs(), s.maxMs(), s.count()));
                });
        return sb.toString();
    }

    // ─── Inner types ─────────────────────────────────────────────────────

    /** A profiled section with statistics. */
    public static class ProfileSection {
        private final String name;
        private long totalNanos;
        /**
         * Sentinels mark "no samples"; minMs and maxMs report 0 until the first record.
         */
        private long minNanos = Long.MAX_VALUE;
        private long maxNanos = Long.MIN_VALUE;
        private int count;
        private long startNanos;

        ProfileSection(String name) { this.name = name; }

        void begin(long nanos) { startNanos = nanos; }
        void end(long nanos) { record(nanos - startNanos); }

        /**
         * Synchronized so concurrent records keep total, min, max and count consistent with each
         * other.
         */
        synchronized void record(long nanos) {
            totalNanos += nanos;
            minNanos = Math.min(minNanos, nanos);
            maxNanos = Math.max(maxNanos, nanos);
            count++;
        }

        public String name() { return name; }
        /**
         * Example: totalNanos 5_000_000 over count 2 gives 2.5 ms.
         */
        public double avgMs() { return count > 0 ? (double) totalNanos / count / 1_000_000.0 : 0; }
        public double minMs() { return minNanos != Long.MAX_VALUE ? minNanos / 1_000_000.0 : 0; }
        public double maxMs() { return maxNanos != Long.MIN_VALUE ? maxNanos / 1_000_000.0 : 0; }
        public long totalNanos() { return totalNanos; }
        public int count() { return count; }
    }
}
