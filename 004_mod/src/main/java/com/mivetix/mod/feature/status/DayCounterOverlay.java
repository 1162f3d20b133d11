package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Game-clock HUD: the in-game day and how far through it you are, so you can
 * plan around dawn/dusk and count survival days at a glance. Reads the world's
 * day time and formats it as one line. Purely local and render-only.
 * Disabled by default.
 */
public final class DayCounterOverlay {
    private DayCounterOverlay() {}

    private static final Logger log = LoggerFactory.getLogger(DayCounterOverlay.class);

    /** In-game ticks per day. */
    private static final long TICKS_PER_DAY = 24000L;

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("DayCounter {}", v ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /** Pure: the 1-based day number for an in-game day time ("Day 1" = first). */
    public static long dayNumber(long dayTime) {
        // Negative day times clamp to Day 1. Example: 30000 ticks floor-divides to 1, plus 1,
        // giving Day 2.
        return Math.max(1, Math.floorDiv(dayTime, TICKS_PER_DAY) + 1);
    }

    /** Pure: progress through the current day, 0-99 ints as percent (0 -> 0, 23999 -> 99). */
    public static int percentOfDay(long dayTime) {
        // floorMod keeps the remainder in 0-23999 even for negative input. Example: 30000 ticks
        // leaves 6000, and 6000*100/24000 = 25%. Integer division truncates, so the result never
        // reaches 100.
        long timeOfDay = Math.floorMod(dayTime, TICKS_PER_DAY);
        return (int) (timeOfDay * 100 / TICKS_PER_DAY);
    }

    /** Pure: night is the 13000-24000 window. */
    public static boolean isNight(long dayTime) {
        long timeOfDay = Math.floorMod(dayTime, TICKS_PER_DAY);
        // Ticks 0-12999 count as day and 13000 onward as night.
        return timeOfDay >= 13000 && timeOfDay < 24000;
    }

    /** "Day 12 · 41%" with a sun/moon glyph. Pure — testable. */
    public static String formatLine(long dayTime) {
        String marker = isNight(dayTime) ? "§9☾ " : "§e☀ ";
        return marker + "§fDay " + dayNumber(dayTime) + " §7\u00b7 " + percentOfDay(dayTime) + "%";
    }

    /** Draw the day line at (x, y). Renders nothing with no world or flag off. */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || mc.level == null) {
            return;
        }
        DrawStringCompat.draw(gui, mc.font, formatLine(McCompat.dayTime(mc.level)), x, y, 0xFFFFFFFF);
    }
}
