package com.mivetix.mod.adapter;

import com.mivetix.mod.compat.McCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Inventory adapter.
 * Provides access to player inventory data.
 */
public class InventoryAdapter {

    /**
     * Get main inventory size.
     * @return Number of slots
     */
    public int getMainInventorySize() {
        Minecraft mc = Minecraft.getInstance();
        // 0 without a player, so loops bounded by this size do nothing.
        if (mc.player == null) return 0;
        return mc.player.getInventory().getContainerSize();
    }

    /**
     * Get all main inventory items.
     * @return List of ItemStacks
     */
    public List<ItemStack> getMainInventory() {
        Minecraft mc = Minecraft.getInstance();
        List<ItemStack> items = new ArrayList<>();
        // Empty, never null, when there is no player; a new list is built on every call.
        if (mc.player == null) return items;

        for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
            items.add(mc.player.getInventory().getItem(i));
        }
        return items;
    }

    /**
     * Get hotbar size.
     * @return Always 9
     */
    public int getHotbarSize() {
        return 9;
    }

    /**
     * Get hotbar items.
     * @return List of 9 ItemStacks
     */
    public List<ItemStack> getHotbar() {
        Minecraft mc = Minecraft.getInstance();
        List<ItemStack> items = new ArrayList<>();
        if (mc.player == null) return items;

        // Assumes the hotbar is inventory indices 0-8, the same 9 slots getHotbarSize reports.
        for (int i = 0; i < 9; i++) {
            items.add(mc.player.getInventory().getItem(i));
        }
        return items;
    }

    /**
     * Get currently held item.
     * @return ItemStack or empty ItemStack
     */
    public ItemStack getHeldItem() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return ItemStack.EMPTY;
        return mc.player.getMainHandItem();
    }

    /**
     * Get offhand item.
     * @return ItemStack or empty ItemStack
     */
    public ItemStack getOffhandItem() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return ItemStack.EMPTY;
        return mc.player.getOffhandItem();
    }

    /**
     * Get the selected hotbar slot (0-8).
     * @return Selected slot index
     */
    public int getSelectedSlot() {
        Minecraft mc = Minecraft.getInstance();
        // 0 is also a real slot, so callers cannot tell "no player" from "first slot selected".
        if (mc.player == null) return 0;
        return McCompat.selectedSlot(mc.player.getInventory());
    }

    /**
     * Count total items across the whole inventory matching an item ID.
     * @param itemId Item identifier (e.g., "minecraft:diamond")
     * @return Total count of that item
     */
    public int getItemCount(String itemId) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;

        int count = 0;
        // Sums stack sizes over every slot, e.g. stacks of 64 and 12 give 76; empty stacks are
        // skipped before the key lookup.
        for (int i = 0; i < mc.player.getInventory().getContainerSize(); i++) {
            ItemStack stack = mc.player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                String key = McCompat.itemKeyString(stack);
                // Exact match on the full namespace:path string, so "diamond" alone never matches;
                // a null key never matches.
                if (key != null && key.equals(itemId)) {
                    count += stack.getCount();
                }
            }
        }
        return count;
    }

    /**
     * Check if inventory has a specific item.
     * @param itemId Item identifier
     * @return true if player has at least 1
     */
    public boolean hasItem(String itemId) {
        return getItemCount(itemId) > 0;
    }

    /**
     * Get total armor points (sum of armor attribute values).
     * @return Sum of armor points
     */
    public double getTotalArmorValue() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return 0;

        double value = 0;
        // Empty armor slots add 0, e.g. pieces worth 3, 8, 6 and 3 give 20.
        for (EquipmentSlot slot : McCompat.armorSlots()) {
            ItemStack stack = mc.player.getItemBySlot(slot);
            value += McCompat.armorDefense(stack);
        }
        return value;
    }
}
