package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Reach readout: your own entity interaction range, shown as an on-screen
 * number. Read-only — it never changes reach. Purely local and render-only.
 * Disabled by default.
 */
public final class ReachOverlay {
    private ReachOverlay() {}

    private static final Logger log = LoggerFactory.getLogger(ReachOverlay.class);

    /** A negative reach means "not available" (no player). */
    public static final double UNKNOWN = -1.0;

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("ReachDisplay {}", v ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /** One readable line for a reach value. Negative → "n/a". Pure, no game deps. */
    public static String format(double reachBlocks) {
        if (reachBlocks < 0) {
            return "n/a";
        }
        // One decimal place with Locale.ROOT, so 3.0 prints "3.0 blk" with a dot in every locale.
        return String.format(Locale.ROOT, "%.1f blk", reachBlocks);
    }

    /**
     * Colour for a reach value: up to ~3 blocks green, up to ~4 gold, beyond
     * that red, and not-available gray.
     */
    public static int colorFor(double reachBlocks) {
        if (reachBlocks < 0) {
            return 0xFF6B7280; // gray — n/a
        }
        // The 0.05 slack keeps values that print as 3.0 or 4.0 in the lower band. For example 3.04
        // is green, 3.06 (printed 3.1) is gold, and 4.5 is red.
        if (reachBlocks <= 3.05) {
            return 0xFF22C55E; // green — ~3.0
        }
        if (reachBlocks <= 4.05) {
            return 0xFFFBBF24; // gold — extended
        }
        return 0xFFEF4444; // red — beyond 4 blocks
    }

    /**
     * Live reach in blocks, or {@link #UNKNOWN} when there is no player or the
     * read fails. Uses the player's {@code entityInteractionRange()}.
     */
    public static double sampleReach() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) {
            return UNKNOWN;
        }
        try {
            // Any exception from the read becomes UNKNOWN so the overlay keeps drawing.
            return mc.player.entityInteractionRange();
        } catch (Throwable t) {
            return UNKNOWN;
        }
    }

    /** Draw the reach line at (x, y); shows "n/a" with no player. */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return;
        }
        double reach = sampleReach();
        int color = colorFor(reach);
        // For n/a, the §8 prefix and colorFor's gray both grey the line. Otherwise the text takes
        // colorFor's colour.
        DrawStringCompat.draw(gui, mc.font, (reach < 0 ? "§8" : "") + "reach " + format(reach), x, y, color);
    }
}
