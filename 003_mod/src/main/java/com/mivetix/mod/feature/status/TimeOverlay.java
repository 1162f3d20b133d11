package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * TimeOverlay — shows the in-game clock, day/night indicator and day counter in the HUD.
 *
 * <p>The Minecraft day clock runs over 24000 ticks per day. 0 = 6:00 AM, 6000 = noon,
 * 13000 = start of night here.
 *
 * <p>The time is read through {@link McCompat#dayTime} on the client level. The day
 * count is {@code dayTime / 24000 + 1}. The HH:MM clock and day/night label are derived;
 * see {@link #formatClock(long)}, {@link #isNight(long)}.
 *
 * <p>All text draws go through {@link DrawStringCompat}.
 */
public final class TimeOverlay {

    private static final Logger log = LoggerFactory.getLogger(TimeOverlay.class);

    /** Ticks in a full Minecraft day. */
    private static final long TICKS_PER_DAY = 24000L;
    /** Tick at which night starts (sunset). */
    private static final long NIGHT_START = 13000L;

    private static boolean enabled = false;

    private TimeOverlay() {}

    /** Whether the overlay should be drawn. */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("TimeDisplay {}", value ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /**
     * Convert a raw {@code dayTime} value to a 24-hour clock string "HH:MM". dayTime 0
     * = 6:00 AM; each hour is 1000 ticks. Uses
     * {@link Math#floorMod(long, long)} so negative times still produce a
     * valid 0-23 hour.
     */
    public static String formatClock(long dayTime) {
        // floorMod keeps negative times in range: -1000 maps to 23000.
        long timeOfDay = Math.floorMod(dayTime, TICKS_PER_DAY); // 0..23999, day starts at 6 AM
        // 6 AM offset: game hour 0 = 6:00.
        long hours = (timeOfDay / 1000L + 6L) % 24L;
        // 1000 ticks span 60 minutes, truncated. 500 ticks gives 30, and 999 gives 59.
        long minutes = (timeOfDay % 1000L) * 60L / 1000L;
        return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
    }

    /**
     * True from sunset (13000) to the end of the day cycle (24000).
     */
    public static boolean isNight(long dayTime) {
        long timeOfDay = Math.floorMod(dayTime, TICKS_PER_DAY);
        // After floorMod the upper bound always holds. Night covers ticks 13000..23999, which is
        // 19:00 through 05:59.
        return timeOfDay >= NIGHT_START && timeOfDay < TICKS_PER_DAY;
    }

    /** Day counter (1-indexed). 1 = the first day of the world. */
    public static long dayNumber(long dayTime) {
        // floorDiv counts days from 1: 23999 is day 1, 24000 is day 2, and -1 is day 0.
        return Math.floorDiv(dayTime, TICKS_PER_DAY) + 1L; // 1-indexed for display: day 1 = first
    }

    /** Draw the time line at (x, y). Hidden when there is no world. */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        // Clock, night flag and day number all come from this single value.
        long dayTime = McCompat.dayTime(mc.level);
        boolean night = isNight(dayTime);
        String clock = formatClock(dayTime);
        long day = dayNumber(dayTime);
        // A moon glyph in blue at night, a sun glyph in yellow otherwise.
        String sun = (night ? ChatFormatting.BLUE + "☾ " : ChatFormatting.YELLOW + "☀ ");
        String text = sun + ChatFormatting.WHITE + clock + " " + ChatFormatting.GRAY + (night ? "Night" : "Day")
                + " " + ChatFormatting.DARK_GRAY + "Day " + day;
        DrawStringCompat.draw(gui, mc.font, text, x, y, 0xFFFFFFFF);
    }
}
