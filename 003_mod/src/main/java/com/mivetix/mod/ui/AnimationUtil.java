/*
 * Provides one process-wide frame clock and a clamped linear blend. Animations call getDelta each
 * frame and feed dt times a speed into lerp, so both values stay bounded.
 */
package com.mivetix.mod.ui;

/**
 * Frame timing and interpolation for animated screens and widgets.
 */
public final class AnimationUtil {

    /** Longest step handed out, so a stall (or the first frame) does not jump an animation. */
    private static final float MAX_DELTA = 0.1f;

    /**
     * Set to -1 until the first getDelta call. Any negative value means there is no earlier frame
     * to measure from.
     */
    private static long lastNanos = -1L;

    private AnimationUtil() {}

    /**
     * Seconds since the previous call, capped at 0.1. The first call returns 1/60. Screens call
     * it once per frame; the clock is shared, so two callers in one frame split the time.
     */
    public static synchronized float getDelta() {
        long now = System.nanoTime();
        long last = lastNanos;
        lastNanos = now;
        // With no earlier call there is no interval, so one frame at 60 per second is assumed.
        if (last < 0) return 1f / 60f;
        float dt = (now - last) / 1_000_000_000f;
        // Clamped to 0..MAX_DELTA. For example, a 0.25 second stall gives 0.1, and 16 ms gives
        // about 0.016 unchanged.
        return Math.max(0f, Math.min(MAX_DELTA, dt));
    }

    /** Linear interpolation from a to b; t is clamped to 0..1 so callers can pass dt * speed. */
    public static float lerp(float a, float b, float t) {
        float k = Math.max(0f, Math.min(1f, t));
        // For example, lerp(0, 10, 0.3) gives 3, and t = 1.5 is clamped to 1 and gives 10, so the
        // result never overshoots b.
        return a + (b - a) * k;
    }
}
