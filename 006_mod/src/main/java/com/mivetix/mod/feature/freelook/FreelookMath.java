package com.mivetix.mod.feature.freelook;

/**
 * Pure functions underpinning freelook smoothing.
 *
 * <ul>
 *   <li>{@link #normalizeAngle} wraps any angle into {@code [-180, 180)}.</li>
 *   <li>{@link #lerpAngle} interpolates along the shortest rotational path, handling the -180/180 wrap.</li>
 *   <li>{@link #lerpValue} clamps {@code t} to {@code [0, 1]}.</li>
 *   <li>{@link #smoothingFactor} converts an exponential speed and frame delta into a stable lerp factor.</li>
 * </ul>
 */
public final class FreelookMath {
    /** Higher values snap faster. */
    public static final double SMOOTHING_SPEED = 14.0;

    /** Pitch is allowed to look directly up/down. */
    public static final float PITCH_LIMIT = 90f;

    private FreelookMath() {}

    /** Wraps {@code angle} into the canonical {@code [-180, 180)} range. */
    public static float normalizeAngle(float angle) {
        // Java's % keeps the dividend's sign, so result lies in (-360, 360) and one correction
        // each way suffices: 190 gives -170, -190 gives 170, 540 gives -180.
        float result = angle % 360f;
        if (result >= 180f) result -= 360f;
        if (result < -180f) result += 360f;
        return result;
    }

    /** Clamps pitch to {@code [-90, 90]}. */
    public static float clampPitch(float pitch) {
        return Math.max(-PITCH_LIMIT, Math.min(PITCH_LIMIT, pitch));
    }

    /** Linear interpolation with {@code t} clamped to {@code [0, 1]}. */
    public static float lerpValue(float current, float target, float t) {
        float clamped = Math.max(0f, Math.min(1f, t));
        return current + (target - current) * clamped;
    }

    /**
     * Interpolates between two angles along the shortest rotational path and returns a
     * canonical angle in {@code [-180, 180)}. Handles wrap-around, e.g. 170 -> -170.
     */
    public static float lerpAngle(float current, float target, float t) {
        float clamped = Math.max(0f, Math.min(1f, t));
        // For 170 -> -170, target - current is -340, normalized to 20; t = 0.5 gives 180, returned
        // as -180.
        float delta = normalizeAngle(target - current);
        return normalizeAngle(current + delta * clamped);
    }

    /**
     * Framerate-independent exponential smoothing factor.
     *
     * @param deltaSeconds elapsed time since the last frame
     * @param speed        larger values snap faster (see {@link #SMOOTHING_SPEED})
     * @return lerp factor clamped to {@code [0, 1]}
     */
    public static float smoothingFactor(double deltaSeconds, double speed) {
        // Zero or negative time or speed gives 0, so the render value stays where it is.
        if (deltaSeconds <= 0.0 || speed <= 0.0) return 0f;
        // Speed 14 at 1/60 s gives about 0.21, and at 0.1 s about 0.75. Two frames give
        // exp(-s*dt1)*exp(-s*dt2) = exp(-s*(dt1+dt2)), so easing depends only on total time.
        double factor = 1.0 - Math.exp(-speed * deltaSeconds);
        return (float) Math.max(0.0, Math.min(1.0, factor));
    }
}
