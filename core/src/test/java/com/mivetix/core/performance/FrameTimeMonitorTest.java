/*
 * Tests the frame-time monitor's statistics using a clock the test controls. The monitor reads the
 * now field through a supplier, and every beginFrame after the first records the time since the
 * previous call.
 */
package com.mivetix.core.performance;

import org.junit.jupiter.api.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class FrameTimeMonitorTest {

    /**
     * Time in nanoseconds, which only the frames helper moves forward.
     */
    private long now;
    private final FrameTimeMonitor monitor = new FrameTimeMonitor(() -> now);

    /**
     * Moves the clock forward by the given milliseconds and then begins a frame, so each loop step
     * records one frame of exactly that length.
     */
    private void frames(int count, long millis) {
        for (int i = 0; i < count; i++) {
            now += TimeUnit.MILLISECONDS.toNanos(millis);
            monitor.beginFrame();
        }
    }

    @Test
    void noFramesGiveZero() {
        // A single beginFrame only marks a starting point, so no frame length exists yet and every
        // statistic is zero.
        monitor.beginFrame();

        assertEquals(0f, monitor.currentFps());
        assertEquals(0f, monitor.averageFps());
        assertEquals(0f, monitor.onePercentLow());
        assertEquals(0, monitor.frameTimes().length);
    }

    @Test
    void statisticsFromRecordedFrameTimes() {
        monitor.beginFrame();
        // The first call sets the start. Then 2 × 100 + 198 × 10 = 2180 ms, which gives an average
        // of about 91.74 fps.
        frames(2, 100);   // 2 slow frames (10 fps) ...
        frames(198, 10);  // ... then 198 at 100 fps

        // 200 frames in 2.18 s.
        assertEquals(200 / 2.18f, monitor.averageFps(), 0.01f);
        // The slowest 1% of 200 frames is the two 100 ms ones.
        assertEquals(10f, monitor.onePercentLow(), 0.01f);
        // The last second holds only 10 ms frames.
        assertEquals(100f, monitor.currentFps(), 0.01f);
        long[] times = monitor.frameTimes();
        assertEquals(200, times.length);
        // Frame times come back in milliseconds, oldest first.
        assertArrayEquals(new long[] {100, 100, 10}, java.util.Arrays.copyOf(times, 3));
    }

    @Test
    void keepsOnlyTheLatestFrames() {
        monitor.beginFrame();
        // Only the latest CAPACITY frames are kept, so the 50 ms frames are pushed out. All the
        // remaining frames take 20 ms, which makes both the average and the 1% low 1000 / 20 = 50
        // fps.
        frames(FrameTimeMonitor.CAPACITY, 50);
        frames(FrameTimeMonitor.CAPACITY, 20);

        assertEquals(50f, monitor.averageFps(), 0.01f);
        assertEquals(50f, monitor.onePercentLow(), 0.01f);
    }
}
