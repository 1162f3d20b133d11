package com.mivetix.mod.feature.hudinfo;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Inventory;

/**
 * Item counter — counts how many main-inventory slots hold the same item as the
 * selected hotbar slot and renders a small "xN <name>" readout on the HUD.
 *
 * <ul>
 *   <li>The counting/formatting logic lives in pure helpers —
 *       {@link #format(int, String)}, {@link #labelFromKey(String)} and
 *       {@link #countOf(String, List)} — which never touch live MC types.</li>
 *   <li>Live-inventory reads are kept in {@link #sampleHeldKey()} and
 *       {@link #sampleCount(String)}, each guarded by a
 *       {@code Minecraft.getInstance()} / player null-check.</li>
 * </ul>
 *
 * <p>Toggleable (default OFF).</p>
 */
public final class ItemCounterOverlay {

    private static final Logger log = LoggerFactory.getLogger(ItemCounterOverlay.class);

    /** Number of MAIN inventory slots to scan (9 hotbar + 27 storage). */
    public static final int MAIN_SLOTS = 36;

    // ---- toggle state ---------------------------------------------------

    /** Master toggle — default OFF. */
    private static boolean enabled = false;

    private ItemCounterOverlay() { /* static utility */ }

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("ItemCounter {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    // ---- pure formatting / counting helpers -----------------------------

    /**
     * Renders a count + a display label as {@code "xN name"}.
     * Negative counts clamp to 0; a null/empty label becomes {@code "item"}.
     */
    public static String format(int count, String itemLabel) {
        String name = (itemLabel == null || itemLabel.isEmpty()) ? "item" : itemLabel;
        // A negative count is shown as x0.
        int n = count < 0 ? 0 : count;
        return "x" + n + " " + name;
    }

    /**
     * Human label for an item key like {@code "minecraft:iron_ingot"} →
     * {@code "Iron Ingot"}. Drops the namespace, splits on {@code _}, and
     * capitalizes each word.
     */
    public static String labelFromKey(String itemKey) {
        // An empty label returned here becomes "item" once it goes through format.
        if (itemKey == null || itemKey.isEmpty()) return "";
        int colon = itemKey.indexOf(':');
        String path = colon >= 0 ? itemKey.substring(colon + 1) : itemKey;
        // For example, "minecraft:iron_ingot" becomes "iron_ingot", then ["iron", "ingot"], then
        // "Iron Ingot". Empty parts from doubled underscores are skipped.
        String[] parts = path.split("_");
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (p.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(p.charAt(0)));
            sb.append(p.substring(1));
        }
        return sb.toString();
    }

    /**
     * Number of entries in {@code itemKeys} equal to {@code target}.
     * Null target or list → 0.
     */
    public static int countOf(String target, List<String> itemKeys) {
        if (target == null || itemKeys == null) return 0;
        int total = 0;
        for (String k : itemKeys) {
            // Calling equals on target means null entries in the list are simply not counted.
            if (target.equals(k)) total++;
        }
        return total;
    }

    // ---- live extractors (guarded) --------------------------------------

    /**
     * Reads the item key of the currently-held (selected hotbar) slot, or
     * {@code null} if the player isn't available, the slot index is out of range or the hand is
     * empty.
     */
    public static String sampleHeldKey() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return null;
        Inventory inv = mc.player.getInventory();
        int sel = McCompat.selectedSlot(inv);
        // The index is checked before getItem, so an unexpected selected slot gives null instead
        // of an out-of-range read.
        if (sel < 0 || sel >= inv.getContainerSize()) return null;
        // An empty hand holds no item to count.
        return inv.getItem(sel).isEmpty() ? null : McCompat.itemKeyString(inv.getItem(sel));
    }

    /**
     * Counts the main-inventory slots whose item key equals {@code itemKey}.
     * Returns 0 when the key is null or the player isn't available.
     */
    public static int sampleCount(String itemKey) {
        if (itemKey == null) return 0;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return 0;
        Inventory inv = mc.player.getInventory();
        ArrayList<String> keys = new ArrayList<>(MAIN_SLOTS);
        // Slots at index 36 and above are never scanned, and a smaller container is not read past
        // its end.
        int size = Math.min(MAIN_SLOTS, inv.getContainerSize());
        for (int i = 0; i < size; i++) {
            keys.add(McCompat.itemKeyString(inv.getItem(i)));
        }
        return countOf(itemKey, keys);
    }

    // ---- render (guarded by enabled + player) ---------------------------

    /**
     * Draws the held-item count readout at {@code (x, y)}.
     */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return;
        String key = sampleHeldKey();
        // A null key means there is no player, the selected slot index is out of range or the
        // hand is empty, so a hint is shown instead of a count.
        if (key == null) {
            DrawStringCompat.draw(gui, mc.font,
                    "\u00A78counter \u00B7 hold an item", x, y, 0xFF6B7280);
            return;
        }
        // This counts matching slots, not item totals: three full stacks of 64 show as x3.
        int count = sampleCount(key);
        String line = format(count, labelFromKey(key));
        DrawStringCompat.draw(gui, mc.font, "\u00A7a" + line, x, y, 0xFFFFFFFF);
    }
}
