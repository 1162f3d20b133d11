package com.mivetix.mod.feature.freelook;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import net.minecraft.class_310;

/**
 * Freelook state model: rotates only the camera while the player keeps their own rotation.
 *
 * <p>{@link #addCameraYaw}/{@link #addCameraPitch} accumulate into {@link #targetYaw}/{@link #targetPitch},
 * and {@link #tickAnimation} eases the render-time values toward the target.
 */
public class FreelookFeature {
    private static final Logger log = LoggerFactory.getLogger(FreelookFeature.class);

    private static boolean enabled = false;   // freelook allowed at all
    private static boolean active = false;    // freelook session currently running

    private static float targetYaw = 0f;
    private static float targetPitch = 0f;
    private static float renderYaw = 0f;
    private static float renderPitch = 0f;

    /**
     * Zero means no frame has been timed yet; tickAnimation then uses 1/60 s instead of the gap
     * since an old timestamp.
     */
    private static long lastFrameNanos = 0L;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        // Repeating the current value does nothing, so there is no snap and no log line.
        if (value == enabled) return;
        enabled = value;
        // Turning the feature off also ends any session and resets both target and render rotation
        // to field_1724's.
        if (!value) {
            active = false;
            snapToPlayer();
        }
        log.info("Freelook {}", value ? "enabled" : "disabled");
    }

    /**
     * Both flags must be set, so a leftover active flag never counts once the feature is disabled.
     */
    public static boolean isActive() { return active && enabled; }

    public static void setActive(boolean value) {
        // While disabled, every request, including true, leaves the session off.
        if (!enabled) {
            active = false;
            snapToPlayer();
            return;
        }

        if (value && !active) {
            // beginning a freelook session: target the current player orientation
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1724 != null) {
                targetYaw = mc.field_1724.method_36454();
                targetPitch = FreelookMath.clampPitch(mc.field_1724.method_36455());
                // Render values start equal to the target, so the first frames show no easing
                // sweep.
                renderYaw = targetYaw;
                renderPitch = targetPitch;
            }
        } else if (!value && active) {
            // ending: snap back to the player orientation
            snapToPlayer();
        }
        // Set even when method_1551() or field_1724 is null; the previous rotation values are then
        // kept.
        active = value;
    }

    public static float getCameraYaw() { return renderYaw; }

    public static float getCameraPitch() { return renderPitch; }

    public static float getTargetYaw() { return targetYaw; }

    public static float getTargetPitch() { return targetPitch; }

    public static void addCameraYaw(float delta) {
        // Keeps the target inside [-180, 180) however far the mouse keeps turning.
        targetYaw = FreelookMath.normalizeAngle(targetYaw + delta);
    }

    public static void addCameraPitch(float delta) {
        // mouse Y is inverted relative to pitch
        targetPitch = FreelookMath.clampPitch(targetPitch - delta);
    }

    /**
     * Advances the render-time camera toward the target based on real elapsed frame time.
     * The first frame assumes 1/60 s; later frames are capped at 0.1 s.
     */
    public static void tickAnimation() {
        long now = System.nanoTime();
        double dt;
        if (lastFrameNanos == 0L) {
            dt = 1 / 60.0;
        } else {
            dt = (now - lastFrameNanos) / 1_000_000_000.0;
            // Caps a stall. At 0.1 s the smoothing factor is about 0.75, so the camera still eases
            // rather than jumping.
            dt = Math.min(dt, 0.1);
        }
        lastFrameNanos = now;
        advance(dt);
    }

    /**
     * Advances render rotation by {@code dtSeconds} with framerate-independent
     * exponential smoothing.
     */
    public static void advance(double dtSeconds) {
        float factor = FreelookMath.smoothingFactor(dtSeconds, FreelookMath.SMOOTHING_SPEED);
        // Yaw needs lerpAngle for the wrap. Pitch is clamped to ±90 and never wraps, so a plain
        // lerp suffices.
        renderYaw = FreelookMath.lerpAngle(renderYaw, targetYaw, factor);
        renderPitch = FreelookMath.lerpValue(renderPitch, targetPitch, factor);
    }

    private static void snapToPlayer() {
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1724 != null) {
            targetYaw = mc.field_1724.method_36454();
            targetPitch = FreelookMath.clampPitch(mc.field_1724.method_36455());
            renderYaw = targetYaw;
            renderPitch = targetPitch;
        }
        // Cleared so the next session's first tick uses 1/60 s rather than the time since this
        // one.
        lastFrameNanos = 0L;
    }

    public static void toggle() { setEnabled(!enabled); }
}
