/*
 * Builds one ResourceSnapshot per call from Runtime heap figures, the thread MXBean and the
 * operating system MXBean. Nothing is cached, so each snapshot reflects only the moment it is
 * taken.
 */
package com.mivetix.core.performance;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/**
 * Reads memory, processor and thread figures from the running JVM.
 */
public class ResourceMonitor {

    private static final long MB = 1024L * 1024L;

    /**
     * Figures at one moment.
     *
     * @param usedMemory    heap in use, MB
     * @param totalMemory   heap reserved by the JVM, MB
     * @param maxMemory     largest heap the JVM may use, MB
     * @param memoryPercent used memory as a percentage of the maximum
     * @param processors    processors available to the JVM
     * @param systemLoad    system load average over the last minute; where the system has none,
     *                      the CPU use (0..1) times the processors; 0 when neither is known
     * @param threadCount   live threads in the JVM
     */
    public record ResourceSnapshot(long usedMemory, long totalMemory, long maxMemory, double memoryPercent,
                                   int processors, double systemLoad, int threadCount) {
    }

    /**
     * Creates a monitor.
     */
    public ResourceMonitor() {
    }

    /**
     * Reads the current figures.
     */
    public ResourceSnapshot snapshot() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long used = total - runtime.freeMemory();
        // maxMemory() is Long.MAX_VALUE when the heap has no limit; the reserved heap stands in.
        long max = runtime.maxMemory() == Long.MAX_VALUE ? total : runtime.maxMemory();
        int processors = runtime.availableProcessors();
        // The percentage is computed from bytes before the MB division: 512 MB used of a 2048 MB
        // maximum gives 25.0. The MB fields are truncated by integer division, so 1.9 MB shows as
        // 1.
        return new ResourceSnapshot(used / MB, total / MB, max / MB, max > 0 ? used * 100.0 / max : 0,
                processors, systemLoad(processors), ManagementFactory.getThreadMXBean().getThreadCount());
    }

    private static double systemLoad(int processors) {
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        // getSystemLoadAverage returns a negative value when the platform offers no load average,
        // which sends the code on to the CPU-load fallback.
        double load = os.getSystemLoadAverage();
        if (load >= 0) {
            return load;
        }
        // Windows has no load average; the CPU use scaled to processors is the nearest figure.
        if (os instanceof com.sun.management.OperatingSystemMXBean sun) {
            double cpu = sun.getCpuLoad();
            if (cpu >= 0) {
                // getCpuLoad gives system-wide use from 0 to 1, so 0.25 on 8 processors reads as a
                // load of 2.0, on the same scale as a load average; a negative value means unknown
                // and falls through to 0.
                return cpu * processors;
            }
        }
        return 0;
    }
}
