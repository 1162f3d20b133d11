package com.mivetix.render.profiler;

import java.util.Arrays;

/**
 * Ring-buffer diagnostic data collector for frame times, tick times, and memory usage.
 * Writes and history reads are synchronized; the current values are volatile.
 */
public class DiagnosticGraphs {

    /**
     * Must be positive; zero makes advance() divide by zero and leaves the arrays empty.
     */
    private final int maxSamples;
    private final double[] frameTimes;
    private final double[] tickTimes;
    private final double[] memoryUsage;

    /**
     * head is the next slot to write and count the filled slots, capped at maxSamples, for the
     * frame series; the tick and memory series keep their own.
     */
    private int head;
    private int count;
    private int tickHead;
    private int tickCount;
    private int memoryHead;
    private int memoryCount;

    // Current values (atomic write, volatile read)
    private volatile double currentFrameTime;
    private volatile double currentTickTime;
    private volatile double currentMemoryMb;

    public DiagnosticGraphs(int maxSamples) {
        this.maxSamples = maxSamples;
        this.frameTimes = new double[maxSamples];
        this.tickTimes = new double[maxSamples];
        this.memoryUsage = new double[maxSamples];
    }

    /** Record a frame time sample (ms). */
    public synchronized void recordFrame(double frameTimeMs) {
        frameTimes[head] = frameTimeMs;
        currentFrameTime = frameTimeMs;
        advance();
    }

    /** Record a tick time sample (ms). */
    public synchronized void recordTick(double tickTimeMs) {
        tickTimes[tickHead] = tickTimeMs;
        currentTickTime = tickTimeMs;
        tickHead = (tickHead + 1) % maxSamples;
        if (tickCount < maxSamples) tickCount++;
    }

    /** Record a memory usage sample (MB). */
    public synchronized void recordMemory(double memoryMb) {
        memoryUsage[memoryHead] = memoryMb;
        currentMemoryMb = memoryMb;
        memoryHead = (memoryHead + 1) % maxSamples;
        if (memoryCount < maxSamples) memoryCount++;
    }

    /**
     * Runs once per frame record and moves the write position of the frame series.
     */
    private void advance() {
        head = (head + 1) % maxSamples;
        if (count < maxSamples) count++;
    }

    /** Get frame time history. Oldest first. */
    public synchronized double[] frameTimes() {
        return copyData(frameTimes);
    }

    /** Get tick time history. Oldest first. */
    public synchronized double[] tickTimes() {
        return copyData(tickTimes, tickHead, tickCount);
    }

    /** Get memory usage history. Oldest first. */
    public synchronized double[] memoryUsage() {
        return copyData(memoryUsage, memoryHead, memoryCount);
    }

    /**
     * Read without the lock; the volatile field returns the latest recorded value without waiting
     * on a writer.
     */
    public double currentFrameTime() { return currentFrameTime; }
    public double currentTickTime() { return currentTickTime; }
    public double currentMemoryMb() { return currentMemoryMb; }

    /** Get average frame time. */
    public synchronized double avgFrameTime() {
        // limit(count) reads slots 0..count-1, which are the written ones, since writing starts at
        // slot 0 and wraps only once count equals maxSamples.
        return count > 0 ? Arrays.stream(frameTimes).limit(count).average().orElse(0) : 0;
    }

    /** Get max frame time. */
    public synchronized double maxFrameTime() {
        return count > 0 ? Arrays.stream(frameTimes).limit(count).max().orElse(0) : 0;
    }

    /** Get min frame time. */
    public synchronized double minFrameTime() {
        return count > 0 ? Arrays.stream(frameTimes).limit(count).min().orElse(0) : 0;
    }

    /** Reset all buffers. */
    public synchronized void reset() {
        Arrays.fill(frameTimes, 0);
        Arrays.fill(tickTimes, 0);
        Arrays.fill(memoryUsage, 0);
        head = 0;
        count = 0;
        tickHead = 0;
        tickCount = 0;
        memoryHead = 0;
        memoryCount = 0;
    }

    public int sampleCount() { return count; }
    public int maxSamples() { return maxSamples; }

    private double[] copyData(double[] source) {
        return copyData(source, head, count);
    }

    private double[] copyData(double[] source, int head, int count) {
        double[] result = new double[count];
        // Copy in order: oldest to newest
        int start = (head - count + maxSamples) % maxSamples;
        for (int i = 0; i < count; i++) {
            result[i] = source[(start + i) % maxSamples];
        }
        return result;
    }
}
