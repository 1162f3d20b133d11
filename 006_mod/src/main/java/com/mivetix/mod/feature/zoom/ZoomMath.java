package com.mivetix.mod.feature.zoom;

/**
 * Pure, dependency-free zoom math used by {@link ZoomFeature}: level math,
 * FOV conversion and smoothing interpolation.
 */
public final class ZoomMath {

    /** Preset zoom multipliers, ordered from least to most zoomed. */
    public static final double[] LEVELS = {2.0D, 4.0D, 8.0D};

    /** Smoothing speed (per second) for the exponential approach. */
    public static final double SMOOTHING_SPEED = 12.0D;

    /** Zoom level within this distance of 1.0 is considered settled (snap). */
    public static final double SETTLE_EPSILON = 0.005D;

    /** Maximum simulated frame delta, in seconds (caps a huge frame gap). */
    public static final double MAX_FRAME_DT = 0.1D;

    /**
     * Only static helpers, so no instances are made.
     */
    private ZoomMath() {
    }

    public static int zoomLevelCount() {
        return LEVELS.length;
    }

    /** Zoom multiplier for a stored preset index, or {@code 1.0} if out of range. */
    public static double zoomForIndex(int index) {
        // Any index outside LEVELS gives 1.0, which means no zoom.
        if (index < 0 || index >= LEVELS.length) {
            return 1.0D;
        }
        return LEVELS[index];
    }

    /**
     * Step the preset index by {@code direction} (+1 zoom in, -1 zoom out) and
     * wrap around the ends.
     */
    public static int cycleLevelIndex(int current, int direction, int count) {
        // This guards the modulo below against division by zero.
        if (count <= 0) {
            return 0;
        }
        // Java % keeps the sign of the dividend. For example, (0 - 1) % 3 = -1, and -1 + 3 = 2
        // wraps to the last level.
        int next = (current + direction) % count;
        if (next < 0) {
            next += count;
        }
        return next;
    }

    /**
     * Exponential smoothing factor in {@code [0, 1]} for a frame of
     * {@code dtSeconds} seconds at {@code speed} per second. Frame-rate
     * independent and clamped.
     */
    public static double smoothingFactor(double dtSeconds, double speed) {
        // A non-positive delta or speed means no movement, so the factor never goes negative.
        if (dtSeconds <= 0D || speed <= 0D) {
            return 0D;
        }
        // With speed 12 and dt 1/60, the factor is 1 - e^-0.2 ≈ 0.181. Two steps of dt leave the
        // same remaining distance as one step of 2·dt.
        double factor = 1D - Math.exp(-speed * dtSeconds);
        return Math.min(1D, Math.max(0D, factor));
    }

    /** Linear interpolation between {@code current} and {@code target} by {@code factor}. */
    public static double lerp(double current, double target, double factor) {
        // The factor is clamped so the result never overshoots the target.
        double t = Math.min(1D, Math.max(0D, factor));
        return current + (target - current) * t;
    }

    /**
     * Move {@code current} toward {@code target} by one smoothing step of
     * {@code dtSeconds} at {@code speed} per second.
     */
    public static double approach(double current, double target, double dtSeconds, double speed) {
        return lerp(current, target, smoothingFactor(dtSeconds, speed));
    }

    /**
     * Vertical FOV (degrees) for a given base FOV and zoom multiplier. Higher
     * zoom narrows the FOV; {@code zoom <= 1} returns the base FOV unchanged.
     */
    public static double zoomedFov(double baseFovDegrees, double zoom) {
        if (zoom <= 1D) {
            return baseFovDegrees;
        }
        // For example, base 70° at zoom 4 gives 17.5°.
        return baseFovDegrees / zoom;
    }

    /** HUD label for a zoom multiplier, e.g. {@code "8x"}. */
    public static String formatLevel(double zoom) {
        // No decimals are printed, so a fractional multiplier is rounded.
        return String.format("%.0fx", zoom);
    }
}
