// Stand-in for the game's player inventory: 36 slots and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private int selected;

    public Inventory() { Arrays.fill(items, ItemStack.EMPTY); }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) { if (slot >= 0 && slot < 9) selected = slot; }

    public int getContainerSize() { return items.length; }

    public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.EMPTY : stack; }
}
