package com.mivetix.api.performance.benchmark;

import java.util.List;
import java.util.Map;

/**
 * Built-in benchmark suite for measuring performance metrics.
 */
public interface BenchmarkSuite {

    /** Run a benchmark with iterations. */
    BenchmarkResult run(String name, Runnable test, int iterations);

    /** Run all given benchmarks. */
    List<BenchmarkResult> runAll(List<BenchmarkTest> tests);

    /** Get benchmark history. */
    Map<String, List<BenchmarkResult>> getHistory();

    enum Category {
        CPU, GPU, MEMORY, NETWORK, RENDER, CHUNKS
    }

    /**
     * A benchmark test definition.
     */
    record BenchmarkTest(String name, Category category, Runnable test) {}

    /**
     * Result of a benchmark run.
     */
    record BenchmarkResult(String name, Category category, double minMs, double maxMs,
                           double avgMs, double medianMs, double stdDevMs, double opsPerSec,
                           int iterations, long timestamp, boolean passed) {

        /**
         * Formats with the default locale, so the decimal separator may be a comma; median,
         * stdDev, iterations and passed are not shown.
         */
        public String toShortString() {
            // Example: avgMs 1.23456, opsPerSec 810, minMs 1, maxMs 2.5 gives "tick: avg=1.235ms,
            // ops=810.0/s, min=1.000ms, max=2.500ms".
            return String.format("%s: avg=%.3fms, ops=%.1f/s, min=%.3fms, max=%.3fms",
                    name, avgMs, opsPerSec, minMs, maxMs);
        }
    }
}
