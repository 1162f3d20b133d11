package com.mivetix.mod.compat;

import com.mivetix.mod.mcbridge.McBridge;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Minecraft API compatibility shim layer.
 * Handles API differences between versions.
 */
public final class McCompat {

    private McCompat() {}

    /** Returns a resource key (ResourceKey) as a string (MC type without the type param). */
    public static String resourceKeyString(Object key) {
        if (key == null) return "unknown";
        // Other objects fall back to toString(), so any non-null argument yields some string.
        if (key instanceof ResourceKey<?> rk) return ResourceKeysCompat.string(rk);
        return String.valueOf(key);
    }

    /** Returns a resource key path (without namespace and type). */
    public static String resourceKeyPath(Object key) {
        if (key == null) return "unknown";
        if (key instanceof ResourceKey<?> rk) return ResourceKeysCompat.path(rk);
        return String.valueOf(key);
    }

    /**
     * Returns the Minecraft version name read from the mivetix-target.txt
     * resource, or "unknown" if it is missing, empty or still an unfilled
     * placeholder.
     */
    public static String mcVersionName() {
        try (java.io.InputStream in = McCompat.class.getClassLoader()
                .getResourceAsStream("mivetix-target.txt")) {
            if (in != null) {
                String s = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
                // Any "${" left anywhere in the text rejects the whole value.
                if (!s.isEmpty() && !s.contains("${")) return s;
            }
        } catch (Throwable ignored) {}
        return "unknown";
    }

    /**
     * Returns the selected hotbar slot, or 0 if the argument is not an
     * Inventory.
     */
    public static int selectedSlot(Object inventory) {
        if (inventory instanceof net.minecraft.world.entity.player.Inventory inv) {
            return SlotCompat.selected(inv);
        }
        return 0;
    }

    /** Armor slots, head to feet. */
    private static final net.minecraft.world.entity.EquipmentSlot[] ARMOR_SLOTS = {
            net.minecraft.world.entity.EquipmentSlot.HEAD,
            net.minecraft.world.entity.EquipmentSlot.CHEST,
            net.minecraft.world.entity.EquipmentSlot.LEGS,
            net.minecraft.world.entity.EquipmentSlot.FEET
    };

    public static net.minecraft.world.entity.EquipmentSlot[] armorSlots() {
        // Returns the shared array itself; changing its contents would affect every later caller.
        return ARMOR_SLOTS;
    }

    /**
     * Returns the summed ARMOR attribute modifier value of a piece of
     * armor (defense contribution), never negative; 0 on failure.
     */
    public static int armorDefense(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;
        try {
            net.minecraft.world.item.component.ItemAttributeModifiers mods =
                    stack.getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS,
                            net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
            int sum = 0;
            for (var e : mods.modifiers()) {
                if (e.attribute().is(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR)) {
                    // Each modifier is rounded before summing: 2.5 and 2.5 give 3 + 3 = 6, not 5.
                    // A negative total is clamped to 0.
                    sum += (int) Math.round(e.modifier().amount());
                }
            }
            return Math.max(sum, 0);
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Shows a client-side message to the player through McBridge;
     * overlay puts it on the action bar.
     */
    public static void displayClientMessage(Object player, Object component, boolean overlay) {
        // Does nothing unless both arguments have the expected types.
        if (player instanceof Player p && component instanceof Component c) {
            McBridge.chatMessage(player, c, overlay);
        }
    }

    /** Reads the level's day time through McBridge. */
    public static long dayTime(Object level) {
        return McBridge.dayTime(level);
    }

    /** ResourceKey<Item> held by an item stack as a string (Holder + ResourceKey<Item>). */
    public static String itemKeyString(Object stack) {
        if (stack instanceof ItemStack s) {
            Holder<net.minecraft.world.item.Item> h = McBridge.itemHolder(s);
            // Null when the holder has no registry key; InventoryAdapter.getItemCount treats that
            // as no match.
            return h.unwrapKey().map(ResourceKeysCompat::string).orElse(null);
        }
        return null;
    }

    /**
     * Opens a screen through McBridge if the first argument is a
     * Minecraft instance.
     */
    public static void setScreen(Object minecraft, Object screen) {
        // Other argument types are ignored without error.
        if (minecraft instanceof Minecraft mc) {
            McBridge.openScreen(mc, screen);
        }
    }

    /**
     * Key mapping registration through HeroKeybindCompat; returns false
     * if the argument is not a KeyMapping.
     */
    public static boolean registerKeyMapping(Object keyMapping) {
        if (keyMapping instanceof KeyMapping km) {
            com.mivetix.mod.keybind.HeroKeybindCompat.register(km);
            return true;
        }
        return false;
    }
}
