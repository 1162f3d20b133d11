package com.mivetix.mod.feature.pvp;

import net.minecraft.client.Minecraft;

/**
 * Automatic sprinting. When enabled, on every client tick the player is
 * set to sprint whenever it is both desired (forward movement) and
 * allowed (not sneaking, enough food to actually sprint).
 *
 * <p>The decision is a pure static
 * {@link #shouldSprint(boolean, boolean, int, boolean)} so it is
 * testable without a running game.
 */
public final class AutoSprint {

    /** Sprinting needs strictly more than this food level. */
    public static final int MIN_FOOD_TO_SPRINT = 6;

    private AutoSprint() { }

    /**
     * Pure decision: should the player sprint this tick?
     *
     * @param forwardHeld   forward movement key down
     * @param sneaking      player is sneaking (sneak overrides sprint)
     * @param foodLevel     current food level (0..20)
     * @param alreadySprinting current sprint state (we skip redundant sets)
     */
    public static boolean shouldSprint(boolean forwardHeld, boolean sneaking,
                                       int foodLevel, boolean alreadySprinting) {
        // Food must be above 6: a level of 7 sprints and 6 does not. An existing sprint is left
        // alone.
        return forwardHeld && !sneaking && foodLevel > MIN_FOOD_TO_SPRINT
                && !alreadySprinting;
    }

    /** Runs once per client tick; disables itself on any error. */
    public static void clientTick(Minecraft mc) {
        if (!PvpManager.isAutoSprintEnabled()) return;
        if (mc == null || mc.player == null || mc.options == null) return;
        try {
            boolean forwardHeld = mc.options.keyUp.isDown();
            boolean sneaking = mc.player.isShiftKeyDown();
            int food = mc.player.getFoodData().getFoodLevel();
            // This class only ever sets sprinting to true. Stopping a sprint is left to the game.
            if (shouldSprint(forwardHeld, sneaking, food, mc.player.isSprinting())) {
                mc.player.setSprinting(true);
            }
        } catch (Throwable t) {
            // Any failure turns the feature off rather than retrying on every tick.
            PvpManager.setAutoSprint(false);
        }
    }
}
