/*
 * Turns a stream of beginFrame calls into frame durations kept in a ring of 1000 slots, and
 * computes rates from that ring on demand. beginFrame is the only writer, and every reader sums or
 * copies under the same lock. The readers differ only in which frames they sum: the newest second,
 * all kept frames, or the slowest 1%.
 */
package com.mivetix.core.performance;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

/**
 * Measures frame times from one call per rendered frame and derives frame rates from the last
 * {@value #CAPACITY} frames.
 */
public class FrameTimeMonitor {

    /** Number of frame times kept. */
    static final int CAPACITY = 1000;

    private static final long SECOND_NANOS = TimeUnit.SECONDS.toNanos(1);

    private final LongSupplier clock;
    // Ring buffer of frame times in ns; next is where the next one goes.
    private final long[] frames = new long[CAPACITY];
    private int next;
    private int count;
    /**
     * -1 marks that no frame has begun yet, so the first beginFrame only stores its time and
     * records no duration.
     */
    private long lastFrameStart = -1;

    /**
     * Creates a monitor on the system's nanosecond clock.
     */
    public FrameTimeMonitor() {
        this(System::nanoTime);
    }

    /** Creates a monitor on a given nanosecond clock. */
    FrameTimeMonitor(LongSupplier clock) {
        this.clock = clock;
    }

    /**
     * Marks the start of a frame; the time since the previous mark is recorded as one frame.
     */
    public synchronized void beginFrame() {
        long now = clock.getAsLong();
        if (lastFrameStart >= 0) {
            frames[next] = now - lastFrameStart;
            next = (next + 1) % CAPACITY;
            count = Math.min(count + 1, CAPACITY);
        }
        lastFrameStart = now;
    }

    /**
     * Returns the frame rate over the most recent second of frames, or 0 with no frames yet.
     */
    public synchronized float currentFps() {
        long total = 0;
        int frameCount = 0;
        // Newest first, until the frames cover a second.
        for (int i = 0; i < count && total < SECOND_NANOS; i++) {
            // floorMod keeps the index in range when next is 0: with next 0 and i 0 it reads slot
            // 999. At about 16.7 ms per frame the loop stops after the 60th frame, once total
            // first reaches a second, giving about 60 fps.
            total += frames[Math.floorMod(next - 1 - i, CAPACITY)];
            frameCount++;
        }
        return fps(frameCount, total);
    }

    /**
     * Returns the frame rate over all kept frames, or 0 with no frames yet.
     */
    public synchronized float averageFps() {
        long total = 0;
        for (int i = 0; i < count; i++) {
            total += frames[i];
        }
        return fps(count, total);
    }

    /**
     * Returns the "1% low": the frame rate over the slowest 1% of the kept frames (at least one
     * frame), or 0 with no frames yet.
     */
    public synchronized float onePercentLow() {
        if (count == 0) {
            return 0;
        }
        long[] sorted = Arrays.copyOf(frames, count);
        Arrays.sort(sorted);
        // With 1000 frames the 10 longest are used; below 100 frames the division gives 0 and the
        // single longest frame is used.
        int slowest = Math.max(1, count / 100);
        long total = 0;
        for (int i = count - slowest; i < count; i++) {
            total += sorted[i];
        }
        return fps(slowest, total);
    }

    /**
     * Returns the kept frame times in ms, oldest first, rounded to whole ms.
     */
    public synchronized long[] frameTimes() {
        long[] result = new long[count];
        // With count 1000 and next 3 the oldest is slot 3; before the ring wraps, for example
        // count 5 and next 5, it is slot 0.
        int oldest = Math.floorMod(next - count, CAPACITY);
        for (int i = 0; i < count; i++) {
            result[i] = Math.round(frames[(oldest + i) % CAPACITY] / 1_000_000.0);
        }
        return result;
    }

    private static float fps(int frameCount, long totalNanos) {
        // The rate is frames per second of summed time: 10 frames totalling 500 ms give 20 fps. A
        // total of 0 or less, as when the clock did not advance, gives 0 instead of a division by
        // zero.
        return totalNanos <= 0 ? 0f : (float) (frameCount * (double) SECOND_NANOS / totalNanos);
    }
}
