/*
 * Static helpers that take loosely typed Object arguments, test them with instanceof patterns and
 * only then call into net.minecraft types, so callers need no casts. A null or wrongly typed
 * argument never throws here. It yields a fallback such as "unknown", 0, null or false, or the
 * call does nothing. mcVersionName and armorDefense also catch every Throwable and return their
 * fallback.
 */
package com.mivetix.mod.compat;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1304;
import net.minecraft.class_155;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_9285;
import net.minecraft.class_9334;

/**
 * Minecraft 版本访问点。
 */
public final class McCompat {

    /**
     * No instances; every member is static.
     */
    private McCompat() {}

    public static String resourceKeyString(Object key) {
        if (key == null) return "unknown";
        if (key instanceof class_5321<?> resourceKey) {
            return resourceKey.method_29177().toString();
        }
        // Objects that are not keys fall back to their own string form rather than "unknown".
        return String.valueOf(key);
    }

    /**
     * Same checks as resourceKeyString, but returns method_12832 of the key's method_29177 value
     * instead of its full toString.
     */
    public static String resourceKeyPath(Object key) {
        if (key == null) return "unknown";
        if (key instanceof class_5321<?> resourceKey) {
            return resourceKey.method_29177().method_12832();
        }
        return String.valueOf(key);
    }

    public static String mcVersionName() {
        try {
            return class_155.method_16673().comp_4025();
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    public static int selectedSlot(Object inventory) {
        if (inventory instanceof class_1661 inv) {
            return inv.method_67532();
        }
        return 0;
    }

    /**
     * The same array is handed out as is by armorSlots, so callers must not write to it, or every
     * later caller sees the change.
     */
    private static final class_1304[] ARMOR_SLOTS = new class_1304[] {
        class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };

    public static class_1304[] armorSlots() {
        return ARMOR_SLOTS;
    }

    public static int armorDefense(class_1799 stack) {
        if (stack == null || stack.method_7960()) return 0;
        try {
            // A missing component falls back to the field_49326 default. Matching entries are
            // rounded one by one, so amounts 2.6 and 3.4 give 3 + 3 = 6.
            class_9285 modifiers = stack.method_58695(class_9334.field_49636, class_9285.field_49326);
            int defense = 0;
            for (class_9285.class_9287 entry : modifiers.comp_2393()) {
                if (entry.comp_2395().method_55838(class_5134.field_23724)) {
                    defense += (int) Math.round(entry.comp_2396().comp_2449());
                }
            }
            // A negative sum is reported as 0.
            return Math.max(defense, 0);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public static void displayClientMessage(Object player, Object message, boolean overlay) {
        if (player instanceof class_1657 clientPlayer && message instanceof class_2561 text) {
            clientPlayer.method_7353(text, overlay);
        }
    }

    public static long dayTime(Object level) {
        if (level instanceof class_1937 world) {
            return world.method_8532();
        }
        return 0L;
    }

    public static String itemKeyString(Object stack) {
        if (stack instanceof class_1799 itemStack) {
            class_6880<class_1792> holder = itemStack.method_41409();
            // Returns null, not "unknown", both for an empty key and for an argument that is not a
            // class_1799.
            return holder.method_40230()
                .map(key -> key.method_29177().toString())
                .orElse(null);
        }
        return null;
    }

    public static void setScreen(Object minecraft, Object screen) {
        if (minecraft instanceof class_310 client) {
            // Anything that is not a class_437, including null, is passed on as null.
            client.method_1507(screen instanceof class_437 s ? s : null);
        }
    }

    public static boolean registerKeyMapping(Object mapping) {
        if (mapping instanceof class_304 keyMapping) {
            // True only when KeyBindingHelper.registerKeyBinding returns non-null; an argument
            // that is not a class_304 gets false with nothing registered.
            return KeyBindingHelper.registerKeyBinding(keyMapping) != null;
        }
        return false;
    }
}
