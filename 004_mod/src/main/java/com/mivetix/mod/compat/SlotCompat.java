package com.mivetix.mod.compat;

import net.minecraft.world.entity.player.Inventory;

/**
 * Hotbar slot bridge: features call SlotCompat instead of the inventory's slot
 * accessors directly.
 */
public final class SlotCompat {

    private SlotCompat() {}

    public static int selected(Inventory inv) {
        return inv.getSelectedSlot();
    }

    /** Switches the selected hotbar slot. Ignores out-of-range slots. */
    public static void select(Inventory inv, int slot) {
        // Hotbar indices run 0 to 8. A null inventory or any other slot is ignored without
        // feedback.
        if (inv == null || slot < 0 || slot > 8) {
            return;
        }
        inv.setSelectedSlot(slot);
    }
}
