/*
 * Drives automatic eating from the client tick. Each tick, clientTick reads hunger and the held
 * slot; if the held item isn't food, it switches the selection to the first food in the hotbar,
 * and on a later tick, once food is held, it holds the use key down. The static enabled and
 * pressingUse flags are shared by the tick, setEnabled and releaseUse. pressingUse records that
 * this class, not the player, pressed the key, so every exit path can let go of it. Selecting and
 * eating happen on separate ticks: a tick that changes the slot never presses the key.
 */
package com.mivetix.mod.feature.survival;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Auto eat: when the held slot is NOT food and the player's foodLevel is below
 * a full bar, select a food item from hotbar slots 0-8 and hold the
 * {@code keyUse} key (right-click emulation) so eating can proceed.
 *
 * <p>The controller only ever holds `keyUse` DOWN while a food item is in the
 * held slot — every other state releases it.
 *
 * <p>Non-food never triggers selection. Toggle only.
 * Vanilla-only: selects an inventory slot and presses the vanilla use key.
 */
public final class AutoEat {

    private static final Logger log = LoggerFactory.getLogger(AutoEat.class);

    /** Hotbar slots 0..8 are the only selection targets. */
    public static final int HOTBAR_SLOTS = 9;

    /**
     * Checked first by every clientTick; while false the tick does nothing but release the key.
     */
    private static volatile boolean enabled = false;

    /** True while WE are holding keyUse down (so disable/screen-open can release it). */
    private static volatile boolean pressingUse = false;

    private AutoEat() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        // Setting the current value again does nothing, so a repeated call neither logs nor
        // touches the key.
        if (enabled == value) {
            return;
        }
        enabled = value;
        if (!value) {
            // Disabling releases the use key at once instead of waiting for the next tick.
            releaseUse(Minecraft.getInstance());
        }
        log.info("AutoEat {}", value ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /** Pure: only eat when the food bar is not already full. */
    public static boolean shouldEat(int foodLevel) {
        // A full bar is 20: a level of 19 returns true and 20 returns false.
        return foodLevel < 20;
    }

    /**
     * Pure: select food ONLY when the held slot is not already food.
     * (Eating from the already-held slot needs no selection.)
     */
    public static boolean shouldSelectFood(boolean heldIsFood, int foodLevel) {
        return !heldIsFood && shouldEat(foodLevel);
    }

    /** Whether this item is edible — i.e. carries a food component. */
    static boolean isFood(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        // A stack counts as food exactly when it carries the FOOD data component; any exception
        // from the lookup is treated as not food and does not reach the tick.
        try {
            return stack.get(DataComponents.FOOD) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The first food slot within hotbar slots 0..8, or -1 if none.
     * Inventory is read only; nothing is moved.
     */
    static int findFoodSlot(Inventory inv) {
        // Capped by the container size so a smaller inventory is never read past its end. Scanning
        // from 0 means the lowest food slot wins, e.g. food in slots 2 and 5 returns 2.
        int size = Math.min(HOTBAR_SLOTS, inv.getContainerSize());
        for (int i = 0; i < size; i++) {
            if (isFood(inv.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    private static void releaseUse(Minecraft mc) {
        // Only a press made by this class is undone: with pressingUse false the key is left alone,
        // so a use key the player holds themselves is not cleared.
        if (!pressingUse) {
            return;
        }
        // The flag is cleared before touching the key, so even if setDown throws, the class no
        // longer believes it holds the key.
        pressingUse = false;
        try {
            if (mc != null && mc.options != null) {
                mc.options.keyUse.setDown(false);
            }
        } catch (Throwable ignored) {
            // Already released / early in init — nothing to do.
        }
    }

    /**
     * Per-client-tick body: select food when the held slot is not food and
     * hunger is not full, and hold keyUse only while a food item is held.
     */
    public static void clientTick(Minecraft mc) {
        if (!enabled) {
            releaseUse(mc);
            return;
        }
        // With no player or options there is nothing to read or press; unlike the disabled path,
        // this return leaves pressingUse as it is.
        if (mc == null || mc.player == null || mc.options == null) {
            return;
        }
        try {
            if (McCompat.screenOpen(mc)) {
                releaseUse(mc); // never eat with a menu open
                return;
            }
            int foodLevel = mc.player.getFoodData().getFoodLevel();
            if (!shouldEat(foodLevel)) {
                releaseUse(mc); // full — stop eating
                return;
            }
            Inventory inv = mc.player.getInventory();
            int selected = McCompat.selectedSlot(inv);
            // A selected index outside 0..containerSize-1 counts as not holding food, so no
            // out-of-range item is read.
            boolean heldIsFood = selected >= 0
                    && selected < inv.getContainerSize()
                    && isFood(inv.getItem(selected));

            if (!heldIsFood) {
                // Hunger not full + held slot not food: select food.
                releaseUse(mc);
                // Always true at this point, since shouldEat already passed and the held item is
                // not food.
                if (shouldSelectFood(false, foodLevel)) {
                    int slot = findFoodSlot(inv);
                    // With no food in the hotbar (-1) the selection stays as it is and the key
                    // stays released; this repeats every tick until food appears or hunger is
                    // full.
                    if (slot >= 0 && slot != selected) {
                        McCompat.selectSlot(inv, slot);
                        // It becomes the held slot next tick; eat from it then.
                    }
                }
                return;
            }

            // Held slot IS food and hunger not full: hold keyUse to eat.
            mc.options.keyUse.setDown(true);
            // Set on every eligible tick, so the key stays down as long as hunger is below 20 and
            // a food item stays held.
            pressingUse = true;
        } catch (Throwable t) {
            // Defensive: auto-eat must never take down the client.
            log.warn("Auto eat tick failed: {}", t.toString());
            // Any failure, including one from McCompat, drops the key so a broken tick cannot
            // leave the use key stuck down.
            releaseUse(mc);
        }
    }
}
