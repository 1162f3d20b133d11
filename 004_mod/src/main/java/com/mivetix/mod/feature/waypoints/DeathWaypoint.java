/*
 * Turns a death into a saved waypoint. Each tick, clientTick reads the player's health and hands
 * it to the shared Tracker, which reports only the death and respawn edges. On the death edge, the
 * position and dimension key go into static pending fields. On the respawn edge, those fields
 * become a numbered waypoint through WaypointManager, followed by a notification. The pending
 * capture is dropped whenever the feature is turned off or no player or level is present, so a
 * waypoint is only made for a death and a respawn seen while in the same world.
 */
package com.mivetix.mod.feature.waypoints;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;

import net.minecraft.client.Minecraft;

/**
 * Death waypoint: when the player dies, capture the death position (+dimension)
 * and, on respawn, create an in-game waypoint there through the existing
 * {@link WaypointManager} ({@code addWaypoint(name, x, y, z, dimension, color)}).
 *
 * <p>Transition-based: the tracker is fed one observation per client tick and
 * rides the {@code alive -> dead} edge to capture the position and the
 * {@code was-dead && now-alive} edge to create the waypoint.
 */
public final class DeathWaypoint {

    private static final Logger log = LoggerFactory.getLogger(DeathWaypoint.class);

    /** Waypoint color stamped on death waypoints (red). */
    public static final int WAYPOINT_COLOR = 0xFFEF4444;

    /** Default = OFF: adding waypoints on death is opt-in. */
    private static volatile boolean enabled = false;

    /** Pure transition tracker — the testable core. */
    private static final Tracker tracker = new Tracker();

    /** Death position/dimension captured on the died-transition, consumed on respawn. */
    private static double pendingX;
    private static double pendingY;
    private static double pendingZ;
    private static String pendingDimension;
    /**
     * Guards the pending fields. It is set on DIED and cleared when consumed, on disable and while
     * off-world, so an old position is never turned into a waypoint.
     */
    private static boolean hasPending;

    /** Death counter for unique, human names ("Death #1", "Death #2", ...). */
    private static int deathSeq;

    private DeathWaypoint() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        // There is no early return, so a repeated call still logs and, when false, clears state;
        // deathSeq is kept, so numbering continues after re-enabling.
        enabled = value;
        if (!value) {
            tracker.reset();
            hasPending = false;
        }
        log.info("DeathWaypoint {}", value ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /** Unique, human-readable name for the {@code n}-th death: {@code Death #n}. */
    public static String waypointName(int deathNumber) {
        // Clamped to at least 1, so 0 or a negative number gives "Death #1". clientTick increments
        // deathSeq before naming, so the first waypoint is also Death #1.
        return "Death #" + Math.max(1, deathNumber);
    }

    /**
     * Pure transition detector, driven by one observation per client tick.
     * {@link #sample} returns {@link Event#DIED} on the alive->dead edge and
     * {@link Event#RESPAWNED} on the dead->alive edge; everything else is
     * {@link Event#NONE}, so a single death or a single respawn fires exactly once.
     */
    public static final class Tracker {

        public enum Event { NONE, DIED, RESPAWNED }

        /**
         * Whether the last sample with a player present was dead; this one bit is the tracker's
         * whole state.
         */
        private boolean wasDead;

        /**
         * Feed one tick's observation.
         *
         * @param playerPresent false when {@code mc.player == null} (not in a world)
         * @param dead          true when the player's health is at/below zero
         * @return the transition event this tick produced (at most one edge fires)
         */
        public Event sample(boolean playerPresent, boolean dead) {
            if (!playerPresent) {
                // Left the world / never entered it: forget the death state so a
                // respawn-while-disconnected can never produce a phantom edge.
                wasDead = false;
                return Event.NONE;
            }
            // Example over ticks alive, dead, dead, alive: the results are NONE, DIED, NONE,
            // RESPAWNED. Extra dead ticks on the death screen fire nothing.
            if (dead && !wasDead) {
                wasDead = true;
                return Event.DIED;
            }
            if (!dead && wasDead) {
                wasDead = false;
                return Event.RESPAWNED;
            }
            return Event.NONE;
        }

        /** Clear transient state (used on setEnabled(false)). */
        public void reset() {
            wasDead = false;
        }
    }

    /**
     * Per-client-tick body. Feeds the tracker, captures the death position on
     * {@code DIED}, and on {@code RESPAWNED} creates a named in-game waypoint at
     * that position.
     */
    public static void clientTick(Minecraft mc) {
        if (!enabled) {
            return;
        }
        if (mc == null || mc.player == null || mc.level == null) {
            // Off-world: keep the tracker tidy so a stale "wasDead" can't survive a disconnect.
            tracker.sample(false, false);
            // Dropping the capture as well means a death followed by leaving the world produces no
            // waypoint when the player next appears alive.
            hasPending = false;
            return;
        }
        try {
            boolean dead = mc.player.getHealth() <= 0.0F;
            switch (tracker.sample(true, dead)) {
                case DIED -> {
                    // Capture WHERE you died (and in which dimension) for the waypoint.
                    pendingX = mc.player.getX();
                    pendingY = mc.player.getY();
                    pendingZ = mc.player.getZ();
                    // The dimension is kept as McCompat's string form of the level's dimension
                    // key; a null is replaced by "unknown" when the waypoint is made.
                    pendingDimension = McCompat.resourceKeyString(mc.level.dimension());
                    hasPending = true;
                }
                case RESPAWNED -> {
                    // Skips the respawn edge when no capture is held, e.g. when reading the
                    // position threw after the tracker had already recorded the death.
                    if (hasPending) {
                        hasPending = false;
                        // Incremented only when a waypoint is actually created, so names stay
                        // consecutive: Death #1, Death #2, and so on.
                        deathSeq++;
                        String name = waypointName(deathSeq);
                        // The colour is always WAYPOINT_COLOR, and the coordinates are the raw
                        // doubles captured at the death edge.
                        WaypointManager.addWaypoint(name, pendingX, pendingY, pendingZ,
                                pendingDimension == null ? "unknown" : pendingDimension,
                                WAYPOINT_COLOR);
                        NotificationManager.info("Death waypoint set: " + name);
                    }
                }
                case NONE -> {
                }
            }
        } catch (Throwable t) {
            // Defensive: a bad sample must never take down the client.
            log.warn("Death waypoint tick failed: {}", t.toString());
        }
    }

    /** Reset all state (tracker, pending capture, counter). */
    static void resetState() {
        // Unlike setEnabled(false), this also restarts numbering at Death #1, and it leaves the
        // enabled flag untouched.
        tracker.reset();
        hasPending = false;
        deathSeq = 0;
    }

    /** Whether a death has been captured but not yet waypointed. */
    static boolean hasPendingCapture() {
        return hasPending;
    }
}
