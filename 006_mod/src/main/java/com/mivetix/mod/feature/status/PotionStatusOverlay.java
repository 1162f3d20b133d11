package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.Collection;

import net.minecraft.class_1293;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Active potion effects HUD overlay.
 */
public class PotionStatusOverlay {
    private static final Logger log = LoggerFactory.getLogger(PotionStatusOverlay.class);
    private static boolean enabled = false;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("PotionStatus {}", value ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;

        class_327 font = mc.field_1772;
        Collection<class_1293> effects = mc.field_1724.method_6026();
        // With no effects, not even the header line is drawn.
        if (effects.isEmpty()) return;

        int lineY = y + 10;
        DrawStringCompat.draw(gui, font, "\u00a77Effects:", x, y, 0);

        for (class_1293 effect : effects) {
            class_2561 display = effect.method_5579().comp_349().method_5560();
            // The raw value is shifted up by one before display, so 0 prints as I.
            int amp = effect.method_5578() + 1;
            String time = formatDuration(effect.method_5584());
            String name = display.getString();
            DrawStringCompat.draw(gui, font, "\u00a7f" + name + " " + romanNumeral(amp) + " \u00a78" + time, x, lineY, 0);
            lineY += 10;
        }
    }

    /**
     * Only 1 to 4 become numerals; anything else, including 0 and negatives, prints as plain
     * digits.
     */
    private static String romanNumeral(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> String.valueOf(n);
        };
    }

    /**
     * Uses 20 ticks per second and drops leftover ticks: 1230 ticks is 61 s, shown as "01:01".
     * Minutes are not capped, so 72000 ticks gives "60:00".
     */
    private static String formatDuration(int ticks) {
        int totalSec = ticks / 20;
        int min = totalSec / 60;
        int sec = totalSec % 60;
        return String.format("%02d:%02d", min, sec);
    }
}
