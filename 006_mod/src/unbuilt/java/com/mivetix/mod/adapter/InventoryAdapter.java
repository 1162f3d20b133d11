/*
 * Reads inventory contents through field_1724 of the class_310 instance, giving empty or zero
 * results when field_1724 is null. Slot lists are built index by index with method_5438 up to
 * method_5439, item counts and armour totals walk the same data, and lookups that change between
 * versions go through McCompat.
 */
package com.mivetix.mod.adapter;

import com.mivetix.mod.compat.McCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_5321;

/**
 * 库存适配器
 */
public class InventoryAdapter {
    
    public int getMainInventorySize() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return 0;
        return mc.field_1724.method_31548().method_5439();
    }
    
    public List<class_1799> getMainInventory() {
        class_310 mc = class_310.method_1551();
        List<class_1799> items = new ArrayList<>();
        if (mc.field_1724 == null) return items;
        // The size is re-read on each loop test, so the list holds one entry per index from 0 to
        // method_5439() - 1.
        for (int i = 0; i < mc.field_1724.method_31548().method_5439(); i++) {
            items.add(mc.field_1724.method_31548().method_5438(i));
        }
        return items;
    }
    
    public int getHotbarSize() {
        // Kept equal to the fixed bound used in getHotbar.
        return 9;
    }
    
    public List<class_1799> getHotbar() {
        class_310 mc = class_310.method_1551();
        List<class_1799> items = new ArrayList<>();
        if (mc.field_1724 == null) return items;
        // Takes indices 0 to 8 of the same inventory that getMainInventory reads.
        for (int i = 0; i < 9; i++) {
            items.add(mc.field_1724.method_31548().method_5438(i));
        }
        return items;
    }
    
    public class_1799 getHeldItem() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return class_1799.field_8037;
        return mc.field_1724.method_6047();
    }
    
    public class_1799 getOffhandItem() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return class_1799.field_8037;
        return mc.field_1724.method_6079();
    }
    
    public int getSelectedSlot() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return 0;
        return McCompat.selectedSlot(mc.field_1724.method_31548());
    }
    
    public int getItemCount(String itemId) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return 0;
        int count = 0;
        for (int i = 0; i < mc.field_1724.method_31548().method_5439(); i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            // Stacks for which method_7960 is true are skipped, as are stacks without a key.
            // Example: two stacks whose key strings equal itemId, with method_7947 values 10 and
            // 5, give 15.
            if (!stack.method_7960()) {
                Optional<class_5321<class_1792>> key = stack.method_41409().method_40230();
                // The key is compared as the string McCompat.resourceKeyString builds, so itemId
                // must match that exact text.
                if (key.isPresent() && McCompat.resourceKeyString(key.get()).equals(itemId)) {
                    count += stack.method_7947();
                }
            }
        }
        return count;
    }
    
    public boolean hasItem(String itemId) {
        return getItemCount(itemId) > 0;
    }
    
    public double getTotalArmorValue() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return 0.0;
        double value = 0.0;
        // Sums McCompat.armorDefense over the four slots of McCompat.armorSlots; stacks it cannot
        // read add 0.
        for (class_1304 slot : McCompat.armorSlots()) {
            class_1799 stack = mc.field_1724.method_6118(slot);
            value += McCompat.armorDefense(stack);
        }
        return value;
    }
}
