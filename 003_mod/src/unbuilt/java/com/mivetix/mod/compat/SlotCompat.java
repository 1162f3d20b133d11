package com.mivetix.mod.compat;

import net.minecraft.world.entity.player.Inventory;

/**
 * Selected hotbar slot compatibility.
 * Reads the slot via Inventory.getSelectedSlot().
 */
public final class SlotCompat {

    private SlotCompat() {}

    /** Returns the selected hotbar slot. */
    public static int selected(Inventory inv) {
        // Requires a non-null inventory; McCompat.selectedSlot checks the type before calling
        // this.
        return inv.getSelectedSlot();
    }
}
