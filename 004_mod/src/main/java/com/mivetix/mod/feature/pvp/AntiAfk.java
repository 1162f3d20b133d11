package com.mivetix.mod.feature.pvp;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Player;

/**
 * Anti-AFK. Watches for inactivity (no movement keys, jump, position or
 * look change) and, after an idle window, performs a tiny periodic
 * rotation nudge. No key input is ever synthesized.
 *
 * <p>{@link #shouldNudge} / {@link #nextNudgeDelta} are pure.
 */
public final class AntiAfk {

    /** Idle window before nudging starts. */
    public static final long IDLE_MS = 15_000L;
    /** Minimum gap between successive nudges. */
    public static final long NUDGE_INTERVAL_MS = 10_000L;
    /** Tiny yaw delta applied by a nudge (degrees). */
    public static final float NUDGE_DEGREES = 1.5f;

    /**
     * After resetState the first tick always counts as activity, because the NaN samples make both
     * deltas report a change. So the idle window starts from that tick, not from zero.
     */
    private static volatile long lastActivityMillis = 0L;
    private static volatile long lastNudgeMillis = 0L;
    /** Alternates so repeated nudges wiggle back and forth, not spin. */
    private static volatile boolean nudgeForward = true;

    private AntiAfk() { }

    /**
     * Pure predicate: should a nudge fire now? Requires being idle for
     * {@link #IDLE_MS} and at least {@link #NUDGE_INTERVAL_MS} since
     * the previous nudge.
     */
    public static boolean shouldNudge(boolean active, long nowMillis,
                                      long lastActivity, long lastNudge) {
        if (active) return false;
        // Example: with lastActivity at 0, now = 14,999 stops here and now = 15,000 goes on to the
        // interval check.
        if (nowMillis - lastActivity < IDLE_MS) return false;
        return nowMillis - lastNudge >= NUDGE_INTERVAL_MS;
    }

    /** Pure: the (alternating) yaw delta for the next nudge. */
    public static float nextNudgeDelta(boolean forward) {
        return forward ? NUDGE_DEGREES : -NUDGE_DEGREES;
    }

    /** Advance anti-AFK by one client tick; disables itself on any error. */
    public static void clientTick(Minecraft mc) {
        if (!PvpManager.isAntiAfkEnabled()) return;
        if (mc == null || mc.player == null || mc.options == null) return;
        try {
            long now = System.currentTimeMillis();
            if (playerActive(mc.player, mc)) {
                lastActivityMillis = now;
                return;
            }
            // Passes false because the active case has already returned above.
            if (shouldNudge(false, now, lastActivityMillis, lastNudgeMillis)) {
                float delta = nextNudgeDelta(nudgeForward);
                // Flipping every nudge gives +1.5, -1.5, and so on, so the yaw drifts net zero
                // over two nudges.
                nudgeForward = !nudgeForward;
                // Tiny view-angle tweak, no input synthesis.
                mc.player.setYRot(mc.player.getYRot() + delta);
                lastNudgeMillis = now;
                lastActivityMillis = now; // a nudge resets idle window
            }
        } catch (Throwable t) {
            // Turning the feature off stops a failure from repeating every tick.
            PvpManager.setAntiAfk(false);
        }
    }

    /**
     * Detect any local input intent: movement keys, jump, or a position
     * or look change since last tick.
     */
    static boolean playerActive(Player player, Minecraft mc) {
        Options keys = mc.options;
        // Short-circuits, so while a key is held the position and look samples are not updated.
        // The first idle tick after release compares against that older sample.
        if (keys.keyUp.isDown() || keys.keyDown.isDown() || keys.keyLeft.isDown()
                || keys.keyRight.isDown() || keys.keyJump.isDown()) return true;
        // Without movement keys, any position or view change still counts as activity.
        return positionDelta(player) > 0.0005 || lookDelta(player) > 0.01f;
    }

    private static double lastX = Double.NaN, lastY = Double.NaN, lastZ = Double.NaN;
    private static float lastYaw = Float.NaN, lastPitch = Float.NaN;

    private static double positionDelta(Player p) {
        double dx = p.getX() - lastX, dy = p.getY() - lastY, dz = p.getZ() - lastZ;
        lastX = p.getX(); lastY = p.getY(); lastZ = p.getZ();
        // The first sample, with no previous position, reports 1.0 so it counts as movement.
        if (Double.isNaN(lastX) || Double.isNaN(dx)) return 1.0;
        return Math.abs(dx) + Math.abs(dy) + Math.abs(dz);
    }

    private static float lookDelta(Player p) {
        float dy = p.getYRot() - lastYaw, dp = p.getXRot() - lastPitch;
        lastYaw = p.getYRot(); lastPitch = p.getXRot();
        if (Float.isNaN(dy) || Float.isNaN(dp)) return 1.0f;
        return Math.max(Math.abs(dy), Math.abs(dp));
    }

    /** Reset all timing/state. */
    static void resetState() {
        lastX = lastY = lastZ = Double.NaN;
        lastYaw = lastPitch = Float.NaN;
        lastActivityMillis = 0L;
        lastNudgeMillis = 0L;
        nudgeForward = true;
    }
}
