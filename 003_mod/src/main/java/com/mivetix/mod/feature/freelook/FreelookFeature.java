package com.mivetix.mod.feature.freelook;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.keybind.KeybindManager;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Feature that implements freelook — decouple camera from player movement.
 *
 * Freelook is hold-to-activate: while its keybind is held AND the feature is enabled, the view
 * free-orbits around the player without changing the movement direction or body yaw. On release
 * the camera yaw/pitch are reset to the player's real direction.
 *
 * <p>This class is the client-side state holder. While active, the easing state
 * ({@link #renderYaw}/{@link #renderPitch}) chases the target via {@link #tickAnimation()}, which
 * uses real elapsed time so the motion is frame-rate independent (see {@link FreelookMath} for the
 * shortest-arc easing).</p>
 */
public class FreelookFeature {

    private static final Logger log = LoggerFactory.getLogger(FreelookFeature.class);

    /** Whether the freelook feature is enabled at all (guards the hold-to-activate keybind). */
    private static boolean enabled = false;

    /** Whether the freelook key is currently held (and the feature is enabled). */
    private static boolean active = false;

    /**
     * Target freelook yaw. Mouse input accumulates here; the smoothed {@link #renderYaw} eases
     * toward it each frame.
     */
    private static float targetYaw = 0f;

    /** Target freelook pitch. Mouse input accumulates here; clamped via {@link FreelookMath#clampPitch}. */
    private static float targetPitch = 0f;

    /**
     * Smoothed camera yaw actually rendered each frame. While active it chases
     * {@link #targetYaw}; on release it is reset to the player's yaw.
     */
    private static float renderYaw = 0f;

    /** Smoothed camera pitch actually rendered each frame. */
    private static float renderPitch = 0f;

    /** Last frame timestamp (ns) used for frame-rate independent easing. */
    private static long lastFrameNanos = 0L;

    /**
     * Returns whether freelook is enabled as a feature (hold-to-activate keybind available).
     *
     * @return {@code true} if enabled
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Enables or disables freelook as a feature. Disabling deactivates freelook and resets the
     * camera to the player's view.
     *
     * @param value {@code true} to enable
     */
    public static void setEnabled(boolean value) {
        // Repeating the current value returns early, so it neither snaps the camera nor logs.
        if (value == enabled) {
            return;
        }
        enabled = value;
        if (!value) {
            active = false;
            snapToPlayer();
        }
        log.info("Freelook {}", value ? "enabled" : "disabled");
    }

    /**
     * Returns whether freelook is currently active (key held AND feature enabled).
     *
     * @return {@code true} if freelook is active
     */
    public static boolean isActive() {
        // Both flags are required, so a latched active flag never shows while the feature is off.
        return active && enabled;
    }

    /**
     * Called from {@link #tick()} when the freelook keybind is pressed/released. On entry the
     * target is seeded from the player's current view so the camera starts exactly where it is (no
     * snap); on exit the target and rendered angles are reset to the player's actual yaw/pitch.
     *
     * @param state {@code true} when the key is held, {@code false} when released
     */
    public static void setActive(boolean state) {
        // Gate on enabled; if the feature is off the key does nothing (and we never leave a
        // freelook state latched, so toggling enabled later cannot auto-engage a held key).
        if (!enabled) {
            // Clearing and snapping here leaves no freelook angles behind for a later enable.
            active = false;
            snapToPlayer();
            return;
        }

        if (state && !active) {
            // Entering: seed from current player view so there is no initial snap.
            Minecraft mc = Minecraft.getInstance();
            // Without a player the previous angles are kept, but active is still set below.
            if (mc != null && mc.player != null) {
                targetYaw = mc.player.getYRot();
                targetPitch = FreelookMath.clampPitch(mc.player.getXRot());
                renderYaw = targetYaw;
                renderPitch = targetPitch;
            }
        } else if (!state && active) {
            // Exiting: return to the player's real direction.
            snapToPlayer();
        }
        // Set only after seeding, so the first eased frame already starts at the player's view.
        active = state;
    }

    /** @return the current smoothed freelook camera yaw. */
    public static float getCameraYaw() {
        return renderYaw;
    }

    /** @return the current smoothed freelook camera pitch. */
    public static float getCameraPitch() {
        return renderPitch;
    }

    /** @return the target (pre-smoothing) freelook yaw. */
    public static float getTargetYaw() {
        return targetYaw;
    }

    /** @return the target (pre-smoothing) freelook pitch. */
    public static float getTargetPitch() {
        return targetPitch;
    }

    /**
     * Accumulates a raw yaw delta into the target. Movement direction is untouched.
     *
     * @param deltaYaw the yaw delta in degrees
     */
    public static void addCameraYaw(float deltaYaw) {
        // Normalizing keeps the yaw bounded as mouse deltas accumulate; lerpAngle then eases along
        // the shortest arc.
        targetYaw = FreelookMath.normalizeAngle(targetYaw + deltaYaw);
    }

    /**
     * Accumulates a raw pitch delta into the target and clamps it.
     *
     * @param deltaPitch the pitch delta in degrees (positive = look up)
     */
    public static void addCameraPitch(float deltaPitch) {
        // The delta is subtracted because a positive delta means look up, while Minecraft pitch
        // grows downward.
        targetPitch = FreelookMath.clampPitch(targetPitch - deltaPitch);
    }

    /**
     * Advances the camera easing once. Uses real elapsed time so the ease is frame-rate
     * independent.
     */
    public static void tickAnimation() {
        long now = System.nanoTime();
        // The first tick after a snap assumes 1/60 s, and gaps are capped at 0.1 s so a stall does
        // not teleport the camera.
        double dt = lastFrameNanos == 0L ? 1.0 / 60.0 : Math.min((now - lastFrameNanos) / 1_000_000_000.0, 0.1);
        lastFrameNanos = now;
        advance(dt);
    }

    /**
     * One-step easing: advances the smoothed angles toward the target.
     *
     * @param dtSeconds elapsed seconds
     */
    public static void advance(double dtSeconds) {
        // The rate is 14 per second, slightly quicker than the crosshair color's 12.
        float t = FreelookMath.smoothingFactor(dtSeconds, 14.0);
        renderYaw = FreelookMath.lerpAngle(renderYaw, targetYaw, t);
        renderPitch = FreelookMath.lerpValue(renderPitch, targetPitch, t);
    }

    /** Resets the targets and rendered angles to the player's actual view. */
    private static void snapToPlayer() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null) {
            // Without a player the angles stay as they were; only the timestamp resets.
            targetYaw = renderYaw = mc.player.getYRot();
            targetPitch = renderPitch = FreelookMath.clampPitch(mc.player.getXRot());
        }
        // This forces the next dt back to the 1/60 s default instead of the idle time.
        lastFrameNanos = 0L;
    }

    /**
     * Toggles freelook enabled. Camera activation itself is hold-to-activate via
     * {@link #setActive(boolean)}.
     */
    public static void toggle() {
        setEnabled(!enabled);
    }

    /**
     * Per-tick hold check: drives activation from the freelook keybind's held state.
     */
    public static void tick() {
        KeybindManager kb = MiveTixMod.getKeybindManager();
        boolean held = false;
        if (kb != null) {
            KeyMapping mapping = kb.getMappings().get("freelook");
            // A missing manager or mapping counts as not held.
            held = mapping != null && mapping.isDown();
        }
        // setActive is called only on edges, so the entry seeding runs once per press.
        if (held != active) {
            setActive(held);
        }
    }
}
