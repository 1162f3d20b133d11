// Stand-in for the game's player inventory, numbered as the game does: main slots 0-35 (hotbar 0-8), armour 36-39
// (feet, legs, chest, head), offhand 40, and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) { if (slot >= 0 && slot < 9) selected = slot; }

    public int getContainerSize() { return items.length; }

    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.EMPTY : stack; }

    /** The inventory slot that holds what the player wears or holds in this equipment slot. */
    public int slotOf(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> selected;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
            case OFFHAND -> 40;
        };
    }
}
