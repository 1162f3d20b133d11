package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * XP level/progress: your current level and how far through it you are, as a
 * "Lv N · percent" line with a compact progress bar beneath it. Purely local
 * and render-only. Disabled by default.
 */
public final class XpOverlay {
    private XpOverlay() {}

    private static final Logger log = LoggerFactory.getLogger(XpOverlay.class);

    /** Pixel width of the mini progress bar. */
    public static final int BAR_WIDTH = 56;

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("XpDisplay {}", v ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /**
     * Pure: progress fraction to a whole percent, clamped to 0-100. The game
     * reports a 0..1 fraction; guard against a stray >1 or negative value so the
     * bar and percent readout stay sane.
     */
    public static int progressPercent(float progress) {
        // NaN fails every comparison, so the negated >= sends it here along with negatives.
        if (!(progress >= 0f)) { // also catches NaN
            return 0;
        }
        if (progress > 1f) {
            return 100;
        }
        // Rounds half up: 0.625 gives 63, and 0.996 gives 100.
        return Math.round(progress * 100f);
    }

    /** One readable line: "Lv 34 · 62%". Pure, no game deps. */
    public static String format(int level, float progress) {
        return "Lv " + level + " · " + progressPercent(progress) + "%";
    }

    /** Live player level, or 0 with no player. */
    public static int sampleLevel() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null || mc.player == null ? 0 : mc.player.experienceLevel;
    }

    /** Live progress toward the next level as a 0..1 fraction, or 0 with no player. */
    public static float sampleProgress() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null || mc.player == null ? 0f : mc.player.experienceProgress;
    }

    /**
     * Draw the XP line plus a mini progress bar at (x, y). The bar sits on the
     * line BELOW the readout (y + 10) so it never obscures the text glyphs.
     * Renders nothing with no player or flag off.
     */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) {
            return;
        }
        // Both samples fall back to 0 with no player, but render has already returned in that
        // case.
        int level = sampleLevel();
        float progress = sampleProgress();
        DrawStringCompat.draw(gui, mc.font, "§a" + format(level, progress), x, y, 0xFFFFFFFF);

        // Mini bar beneath the text: translucent dark track, green fill.
        int barY = y + 10;
        // The bar is built from the rounded percent so it matches the number shown. 63% of 56 is
        // 35.28, truncated to 35 px.
        int fill = (int) (BAR_WIDTH * (progressPercent(progress) / 100f));
        // The track is 4 px tall at alpha 0xA0, so the world shows through.
        gui.fill(x, barY, x + BAR_WIDTH, barY + 4, 0xA0000000); // track
        // Skips a zero-width fill at 0%.
        if (fill > 0) {
            gui.fill(x, barY, x + fill, barY + 4, 0xFF22C55E); // fill
        }
        // Drawn last so the 1 px rim lies over both the track and the fill.
        gui.fill(x, barY, x + BAR_WIDTH, barY + 1, 0xFF2A2A4A); // top rim
    }
}
