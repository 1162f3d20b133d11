/*
 * Draws an armor summary at (x, y) when a static flag, off by default, is set. render walks four
 * class_1304 constants and fetches a class_1799 for each through method_6118, skipping those where
 * method_7960 is true. It totals defense via McCompat.armorDefense and sums current and maximum
 * durability. It then draws one or two lines: the defense line always, and the durability line
 * only when some maximum was counted.
 */
package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import java.util.List;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Armor status overlay showing equipment durability.
 */
public class ArmorStatusOverlay {
    private static final Logger log = LoggerFactory.getLogger(ArmorStatusOverlay.class);
    private static boolean enabled = false;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("ArmorStatus {}", value ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;

        class_310 mc = class_310.method_1551();
        // render returns without drawing when field_1724 is null.
        if (mc.field_1724 == null) return;

        class_327 font = mc.field_1772;
        List<class_1304> slots = List.of(
                class_1304.field_6169,
                class_1304.field_6174,
                class_1304.field_6172,
                class_1304.field_6166
        );

        int totalDefense = 0;
        int totalDurability = 0;
        int maxDurability = 0;

        for (class_1304 slot : slots) {
            class_1799 stack = mc.field_1724.method_6118(slot);
            if (stack.method_7960()) continue;
            totalDefense += McCompat.armorDefense(stack);
            // When method_7986 holds, current durability is method_7936 minus method_7919.
            // Otherwise an item with positive method_7936 counts as fully intact, adding
            // method_7936 to both totals.
            if (stack.method_7986()) {
                totalDurability += stack.method_7936() - stack.method_7919();
                maxDurability += stack.method_7936();
            } else if (stack.method_7936() > 0) {
                totalDurability += stack.method_7936();
                maxDurability += stack.method_7936();
            }
        }

        int lineY = y + 10;
        for (class_1304 slot : slots) {
            class_1799 stack = mc.field_1724.method_6118(slot);
            String name = switch (slot) {
                case field_6169 -> "Helmet";
                case field_6174 -> "Chestplate";
                case field_6172 -> "Leggings";
                case field_6166 -> "Boots";
                default -> "";
            };
            if (!stack.method_7960()) {
                // Uses the same current-durability formula as the totals loop above.
                int dur = stack.method_7936() - stack.method_7919();
                int max = stack.method_7936();
                String durColor = dur > max * 0.5 ? "\u00c2\u00a7a" : dur > max * 0.25 ? "\u00c2\u00a7e" : "\u00c2\u00a7c";
            }
            lineY += 10;
        }

        // A zero maximum skips the percentage entirely, which avoids dividing by zero. In that
        // case only the defense line is drawn.
        if (maxDurability > 0) {
            // Integer math: 300 of 400 gives 75, which picks the first code. 199 of 400 gives 49,
            // which picks the second. 100 of 400 gives exactly 25, which falls to the third.
            int pct = totalDurability * 100 / maxDurability;
            String color = pct > 50 ? "\u00a7a" : pct > 25 ? "\u00a7e" : "\u00a7c";
            // totalDefense / 2 is integer division, so a defense of 7 shows as 3 pts.
            DrawStringCompat.draw(gui, font, "\u00a77Armor: \u00a7f" + totalDefense + " (\u00a77" + (totalDefense / 2) + " \u00a77pts)", x, y, 0);
            DrawStringCompat.draw(gui, font, color + totalDurability + "\u00a77/" + maxDurability, x, y + 10, 0);
        } else {
            DrawStringCompat.draw(gui, font, "\u00a77Armor: \u00a7f" + totalDefense, x, y, 0);
        }
    }
}
