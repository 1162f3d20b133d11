/*
 * Tests that a snapshot of the running JVM is consistent with itself: used memory is at most total
 * memory and total at most max, the memory percent lies above 0 and at most 100, and processors,
 * threads and load have sensible floors. Only bounds are checked because the actual values vary
 * from machine to machine.
 */
package com.mivetix.core.performance;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ResourceMonitorTest {

    @Test
    void snapshotReadsTheJvm() {
        ResourceMonitor.ResourceSnapshot snap = new ResourceMonitor().snapshot();

        assertTrue(snap.usedMemory() <= snap.totalMemory() && snap.totalMemory() <= snap.maxMemory());
        assertTrue(snap.memoryPercent() > 0 && snap.memoryPercent() <= 100);
        assertTrue(snap.processors() >= 1 && snap.threadCount() >= 1 && snap.systemLoad() >= 0);
    }
}
