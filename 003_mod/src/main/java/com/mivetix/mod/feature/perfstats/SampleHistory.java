/*
 * Keeps the last N samples of FPS, used memory and CPU load in three parallel arrays that share
 * one write slot, so slot k of each array belongs to the same sample. add() writes at next and
 * then advances it around the ring. The series getters and the averages walk the samples from
 * oldest to newest through index(). Every public method is synchronized on the instance, so one
 * thread can add while another reads a series.
 */
package com.mivetix.mod.feature.perfstats;

/**
 * Fixed-size ring buffer of performance samples (FPS, used memory, CPU load) for the history
 * graphs. When full, each new sample replaces the oldest. Series come back oldest first.
 */
public class SampleHistory {

    private final float[] fps;
    private final long[] memoryMB;
    private final double[] cpu;
    /** Slot the next sample goes into. */
    private int next;
    /**
     * Number of filled slots, from 0 up to the capacity; it stops growing once the ring is full.
     */
    private int size;

    public SampleHistory(int capacity) {
        if (capacity <= 0) throw new IllegalArgumentException("capacity must be positive: " + capacity);
        fps = new float[capacity];
        memoryMB = new long[capacity];
        cpu = new double[capacity];
    }

    /**
     * Adds one sample: used memory in MB and the CPU load as ResourceMonitor gives it. The time
     * stamp is not kept: the graphs space samples evenly. A negative CPU load (the OS reports -1
     * when it has no reading) is stored as 0. The load is kept as the 0..1 share the CPU indicator
     * shows: a reading of 1.0 or less is already a fraction, a higher one is a load average split
     * across the processors and capped at 1, so 4.6 on 8 processors is kept as 0.575.
     */
    public synchronized void add(long tsMs, float fps, long usedMemoryMB, double cpuLoad) {
        this.fps[next] = fps;
        memoryMB[next] = Math.max(0L, usedMemoryMB);
        cpu[next] = Double.isNaN(cpuLoad) || cpuLoad < 0 ? 0.0 : cpuLoad <= 1.0 ? cpuLoad
                : Math.min(1.0, cpuLoad / Runtime.getRuntime().availableProcessors());
        // The write slot wraps: with capacity 3, next goes 0, 1, 2, 0, so the fourth sample
        // overwrites the first.
        next = (next + 1) % capacity();
        if (size < capacity()) size++;
    }

    public synchronized float[] fpsSeries() {
        float[] out = new float[size];
        for (int i = 0; i < size; i++) out[i] = fps[index(i)];
        return out;
    }

    /** Used memory per sample in whole MB. */
    public synchronized long[] memorySeries() {
        long[] out = new long[size];
        for (int i = 0; i < size; i++) out[i] = memoryMB[index(i)];
        return out;
    }

    public synchronized double[] cpuSeries() {
        double[] out = new double[size];
        for (int i = 0; i < size; i++) out[i] = cpu[index(i)];
        return out;
    }

    public synchronized int size() {
        return size;
    }

    public synchronized boolean isEmpty() {
        return size == 0;
    }

    /**
     * The arrays keep their old numbers, but every read goes through size, so none of them is
     * visible after this.
     */
    public synchronized void clear() {
        next = 0;
        size = 0;
    }

    /** Mean FPS over the samples with a finite, positive reading; null when there is none. */
    public synchronized Float averageFps() {
        double sum = 0;
        int n = 0;
        for (int i = 0; i < size; i++) {
            float v = fps[index(i)];
            if (Float.isFinite(v) && v > 0) {
                sum += v;
                n++;
            }
        }
        return n == 0 ? null : (float) (sum / n);
    }

    /** Mean used memory in whole MB; null when empty. */
    public synchronized Long averageMemoryMB() {
        if (size == 0) return null;
        long sum = 0;
        for (int i = 0; i < size; i++) sum += memoryMB[index(i)];
        // Integer division drops the remainder: samples of 100 and 101 MB average to 100.
        return sum / size;
    }

    private int capacity() {
        return memoryMB.length;
    }

    /** Buffer slot of the i-th oldest sample. */
    private int index(int i) {
        // Until the ring is full the oldest sample sits in slot 0; after that it is the slot about
        // to be overwritten. With capacity 3 and four samples added, next is 1, so i = 0 maps to
        // slot 1 and i = 2 to slot 0.
        int oldest = size < capacity() ? 0 : next;
        return (oldest + i) % capacity();
    }
}
