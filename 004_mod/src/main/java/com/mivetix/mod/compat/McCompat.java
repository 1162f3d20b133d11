package com.mivetix.mod.compat;

import com.mivetix.mod.keybind.HeroKeybindCompat;
import com.mivetix.mod.mcbridge.McBridge;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * The mod-side bridge for Minecraft-API calls. Call sites invoke one method here
 * instead of the raw call, so a renamed or moved member only needs a change in
 * this class.
 */
public final class McCompat {

    private McCompat() {}

    // ==== Screen state ========================================================

    /** True when a screen (menu/container) is currently open over the game. */
    public static boolean screenOpen(Object minecraft) {
        return McBridge.screenOpen(minecraft);
    }

    // ==== Resource keys =======================================================

    /** String form of a resource key; "unknown" for null. */
    public static String resourceKeyString(Object key) {
        // A non-null key that is not a ResourceKey falls back to its toString form.
        if (key == null) {
            return "unknown";
        }
        if (key instanceof ResourceKey<?> rk) {
            return ResourceKeysCompat.string(rk);
        }
        return String.valueOf(key);
    }

    /** Just the path of a resource key; "unknown" for null. */
    public static String resourceKeyPath(Object key) {
        // Same fallback as resourceKeyString: "unknown" for null, toString for non-ResourceKey
        // values.
        if (key == null) {
            return "unknown";
        }
        if (key instanceof ResourceKey<?> rk) {
            return ResourceKeysCompat.path(rk);
        }
        return String.valueOf(key);
    }

    /**
     * The build target's Minecraft version, read from the mivetix-target.txt
     * resource. "unknown" if absent.
     */
    public static String mcVersionName() {
        try {
            try (InputStream in = McCompat.class.getClassLoader()
                    .getResourceAsStream("mivetix-target.txt")) {
                if (in != null) {
                    // Trimming drops a trailing newline from the resource file, so "1.21\n" reads
                    // as "1.21".
                    String s = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                    // An unexpanded "${...}" placeholder is treated as absent.
                    if (!s.isEmpty() && !s.contains("${")) {
                        return s;
                    }
                }
            }
        } catch (Throwable ignored) {}
        return "unknown";
    }

    // ==== Inventory selected slot =============================================

    /** The inventory's currently selected hotbar slot. */
    public static int selectedSlot(Object inventory) {
        if (inventory instanceof Inventory inv) {
            return SlotCompat.selected(inv);
        }
        // A non-Inventory argument returns 0, which callers cannot tell apart from the first
        // hotbar slot.
        return 0;
    }

    /** Set the inventory's selected hotbar slot. */
    public static void selectSlot(Object inventory, int slot) {
        // A non-Inventory argument is ignored. Range checking is left to SlotCompat.select.
        if (inventory instanceof Inventory inv) {
            SlotCompat.select(inv, slot);
        }
    }

    // ==== Armor =========================================================

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    public static EquipmentSlot[] armorSlots() {
        // This returns the shared array itself, so a caller writing into it changes the result for
        // every later caller. The order is head, chest, legs, feet.
        return ARMOR_SLOTS;
    }

    /**
     * Defense points an armor stack adds, summed from the item's armor attribute
     * modifiers. Never negative; 0 for empty stacks or on failure.
     */
    public static int armorDefense(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return 0;
        }
        try {
            // A stack without the component reads as EMPTY, which yields 0.
            ItemAttributeModifiers modifiers = stack.getOrDefault(
                    DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            int defense = 0;

            for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
                if (entry.attribute().is(Attributes.ARMOR)) {
                    // Each armor entry is rounded on its own and added regardless of its
                    // operation. For example, amounts 2.5 and 2.5 give 3 + 3 = 6, not 5.
                    defense += (int) Math.round(entry.modifier().amount());
                }
            }

            // Negative totals are clamped, so a stack with net -2 armor reports 0.
            return Math.max(defense, 0);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    // ==== Chat / messages =====================================================

    /** Send a client-side message to the player. */
    public static void displayClientMessage(Object player, Object message, boolean overlay) {
        // Nothing is sent unless both the player and the message have the expected types.
        if (player instanceof Player p
                && message instanceof Component c) {
            McBridge.chatMessage(player, c, overlay);
        }
    }

    // ==== Level / world time ==================================================

    /** World day time. */
    public static long dayTime(Object level) {
        return McBridge.dayTime(level);
    }

    // ==== Items ===============================================================

    /** Item's registry key string ("minecraft:diamond_sword"), or null. */
    public static String itemKeyString(Object stack) {
        if (stack instanceof ItemStack itemStack) {
            Holder<Item> holder = McBridge.itemHolder(itemStack);
            // Returns null when the item holder has no registry key.
            return holder.unwrapKey().map(ResourceKeysCompat::string).orElse(null);
        }
        return null;
    }

    /** Open a screen; the screen is passed untyped to the bridge. */
    public static void setScreen(Object minecraft, Object screen) {
        if (minecraft instanceof Minecraft client) {
            McBridge.openScreen(client, screen);
        }
    }

    // ==== Keybindings =========================================================

    /**
     * Registers a keybinding through {@link HeroKeybindCompat}. Returns false if
     * {@code mapping} is not a {@link KeyMapping}.
     */
    public static boolean registerKeyMapping(Object mapping) {
        if (mapping instanceof KeyMapping keyMapping) {
            HeroKeybindCompat.register(keyMapping);
            return true;
        }
        return false;
    }
}
