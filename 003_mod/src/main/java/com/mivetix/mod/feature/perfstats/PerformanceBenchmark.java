/*
 * Runs a time-boxed loop of hashing and map churn, then turns its throughput into a score from 0
 * to 100, a letter grade and summary text. run() produces the Result, gradeFor() maps a score to a
 * letter, and format() renders a Result as multi-line text.
 */
package com.mivetix.mod.feature.perfstats;

import java.util.HashMap;
import java.util.Map;

/**
 * Local synthetic performance benchmark. It does not touch Minecraft or world
 * state; it only measures JVM-side work on the current machine and produces a
 * score and grade.
 */
public final class PerformanceBenchmark {

    public record Result(long score, long operations, long durationMs, double opsPerSecond,
                         String grade, String summary) {
        /**
         * Only a score of 0, meaning under about 20,000 ops/s after rounding, counts as not
         * passed.
         */
        public boolean passed() {
            return score > 0;
        }
    }

    private PerformanceBenchmark() {}

    /** Run a short benchmark with a 250 ms budget. */
    public static Result run() {
        return run(250);
    }

    /** Run a benchmark capped by the supplied millisecond budget. */
    public static Result run(int budgetMs) {
        // The budget is clamped to 20–5000 ms: a request of 10 runs for 20 ms and 9000 runs for
        // 5000 ms.
        int safeBudget = Math.max(20, Math.min(5000, budgetMs));
        long start = System.nanoTime();
        long ops = 0;
        long deadline = start + safeBudget * 1_000_000L;
        Map<Integer, String> churn = new HashMap<>();
        int batch = 0;
        while (System.nanoTime() < deadline) {
            for (int i = 0; i < 256; i++) {
                long v = (ops + i) * 2654435761L;
                v ^= (v >>> 16);
                // Masking the key to 0..1023 bounds the map, and clearing it past 512 entries
                // keeps inserts and clears both happening.
                churn.put((int) v & 0x3FF, Long.toHexString(v));
                if (churn.size() > 512) churn.clear();
            }
            ops += 256;
            batch++;
            // Checks for interruption only every 64 batches, that is every 16,384 operations.
            // Thread.interrupted() also clears the flag.
            if ((batch & 63) == 0 && Thread.interrupted()) break;
        }
        // The duration is at least 1 ms, so the ops-per-second division never divides by zero.
        long durationMs = Math.max(1L, (System.nanoTime() - start) / 1_000_000L);
        double opsPerSecond = ops * 1000.0 / durationMs;
        // Each 40,000 ops/s is one point, capped at 100: 2,000,000 ops/s scores 50, grade "C".
        long normalized = Math.round(Math.min(100.0, opsPerSecond / 40_000.0));
        String grade = gradeFor(normalized);
        String summary = normalized + "/100 (" + grade + ") · "
                + String.format("%,.0f", opsPerSecond) + " ops/s · " + durationMs + "ms";
        return new Result(normalized, ops, durationMs, opsPerSecond, grade, summary);
    }

    public static String gradeFor(long score) {
        if (score >= 90) return "A+";
        if (score >= 75) return "A";
        if (score >= 60) return "B";
        if (score >= 40) return "C";
        if (score >= 20) return "D";
        return "F";
    }

    public static String format(Result result) {
        if (result == null) return "Benchmark: no result";
        return "Benchmark score: " + result.score() + "/100 (" + result.grade() + ")\n"
                + "Operations: " + result.operations() + "\n"
                + "Duration: " + result.durationMs() + " ms\n"
                + "Throughput: " + String.format("%,.0f", result.opsPerSecond()) + " ops/s";
    }
}
