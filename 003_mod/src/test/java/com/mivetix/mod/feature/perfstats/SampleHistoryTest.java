/*
 * Checks SampleHistory, a fixed-capacity history of fps, memory in MB and processor load, together
 * with its series and averages.
 */
package com.mivetix.mod.feature.perfstats;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class SampleHistoryTest {

    @Test
    void fullBufferDropsTheOldestAndKeepsOrder() {
        SampleHistory h = new SampleHistory(3);
        // Capacity 3 with five adds keeps readings 3 to 5 in order. The fps average is
        // (30+40+50)/3 = 40 and the memory average is (3+4+5)/3 = 4.
        for (int i = 1; i <= 5; i++) h.add(i, i * 10f, i, i / 10.0);
        assertEquals(3, h.size());
        assertArrayEquals(new float[] { 30f, 40f, 50f }, h.fpsSeries());
        assertArrayEquals(new long[] { 3, 4, 5 }, h.memorySeries());
        assertEquals(40f, h.averageFps());
        assertEquals(4L, h.averageMemoryMB());
    }

    @Test
    void missingReadingsAreLeftOutOrZeroed() {
        SampleHistory h = new SampleHistory(4);
        // An empty history gives null averages, not zero.
        assertNull(h.averageFps());
        // The fps of 0 is left out of the average, so the result is 60 rather than 30, and a load
        // of -1 is stored as 0.0.
        h.add(1, 0f, 2, -1.0);
        h.add(2, 60f, 2, 0.5);
        assertEquals(60f, h.averageFps());
        assertArrayEquals(new double[] { 0.0, 0.5 }, h.cpuSeries());
        h.clear();
        assertNull(h.averageMemoryMB());
    }

    @Test
    void keepsMemoryInMbAndALoadAverageAsTheShareOfAllProcessors() {
        int processors = Runtime.getRuntime().availableProcessors();
        SampleHistory h = new SampleHistory(4);
        // The load 0.8 × processors reads back as 0.8, while 1000 is capped at 1.0. Memory
        // averages (1536+2048)/2 = 1792.
        h.add(1, 60f, 1536, 0.8 * processors);
        h.add(2, 60f, 2048, 1000.0);
        assertArrayEquals(new long[] { 1536, 2048 }, h.memorySeries());
        assertEquals(1792L, h.averageMemoryMB());
        assertArrayEquals(new double[] { 0.8, 1.0 }, h.cpuSeries(), 1e-9);
    }
}
