package com.mivetix.mod.feature.zoom;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

/**
 * Zoom feature — state + accessors. Pure logic lives in {@link ZoomMath};
 * this class only holds the live state and drives smoothing each frame.
 */
public class ZoomFeature {

    private static final Logger log = LoggerFactory.getLogger(ZoomFeature.class);

    private static boolean enabled = false;
    private static int levelIndex = 0;
    private static double targetZoom = 1.0;
    private static double currentZoom = 1.0;
    private static long lastFrameNanos = 0L;

    /** Current FOV in degrees. */
    public static double currentFov = 90.0;

    // --- Enable / disable ---

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * A repeated value returns early, so it neither logs again nor resets the target.
     */
    public static void setEnabled(boolean value) {
        if (value == enabled) {
            return;
        }
        enabled = value;
        // Only the target moves here. The current zoom is left alone so advance() eases toward the
        // new target instead of jumping.
        targetZoom = value ? ZoomMath.zoomForIndex(levelIndex) : 1.0;
        log.info("Zoom {} at {}", value ? "enabled" : "disabled",
                value ? ZoomMath.formatLevel(ZoomMath.zoomForIndex(levelIndex)) : "1x");
    }

    // --- Levels ---

    public static double getZoomLevel() {
        return currentZoom;
    }

    public static double getTargetZoomLevel() {
        return targetZoom;
    }

    public static int getLevelIndex() {
        return levelIndex;
    }

    public static double getLevelZoom(int index) {
        return ZoomMath.zoomForIndex(index);
    }

    public static String getLevelLabel() {
        return ZoomMath.formatLevel(ZoomMath.zoomForIndex(levelIndex));
    }

    public static void zoomIn() {
        cycleLevel(+1);
    }

    public static void zoomOut() {
        cycleLevel(-1);
    }

    public static void cycleLevel(int direction) {
        // The index moves even while disabled, so enabling later starts at the last chosen level.
        // The target is only changed while enabled, so a disabled zoom keeps easing back to 1x.
        levelIndex = ZoomMath.cycleLevelIndex(levelIndex, direction, ZoomMath.zoomLevelCount());
        if (enabled) {
            targetZoom = ZoomMath.zoomForIndex(levelIndex);
        }
    }

    /** Apply a scroll delta while zoom is enabled. Returns whether it was consumed. */
    public static boolean applyScroll(double scrollY) {
        // A zero scroll, or any scroll while disabled, returns false so the caller can pass it on.
        if (!enabled || scrollY == 0D) {
            return false;
        }
        cycleLevel(scrollY > 0D ? +1 : -1);
        return true;
    }

    // --- Smooth rendering (called each frame) ---

    public static void tickAnimation() {
        long now = System.nanoTime();
        // The first frame after a reset or settle uses 1/60 s. Longer gaps are capped at
        // MAX_FRAME_DT, so a stall gives a step factor of 1-exp(-1.2) ≈ 0.70 instead of a jump.
        double dt = lastFrameNanos == 0L
                ? (1D / 60D)
                : Math.min((now - lastFrameNanos) / 1_000_000_000D, ZoomMath.MAX_FRAME_DT);
        lastFrameNanos = now;
        advance(dt);
    }

    /** Advance smoothing by a known delta (seconds). */
    public static void advance(double dtSeconds) {
        currentZoom = ZoomMath.approach(currentZoom, targetZoom, dtSeconds, ZoomMath.SMOOTHING_SPEED);
        // Snap to 1x once close enough while disabled.
        if (!enabled && Math.abs(currentZoom - 1D) < ZoomMath.SETTLE_EPSILON) {
            currentZoom = 1D;
            // Clearing the timestamp makes the next animation start with 1/60 s rather than the
            // whole idle gap.
            lastFrameNanos = 0L;
        }
    }

    public static void reset() {
        // This jumps straight to the target without easing.
        levelIndex = 0;
        targetZoom = enabled ? ZoomMath.zoomForIndex(0) : 1D;
        currentZoom = targetZoom;
        lastFrameNanos = 0L;
    }

    public static void toggle() {
        setEnabled(!enabled);
    }
}
