package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * DirectionIndicatorOverlay — shows the compass bearing, cardinal direction, and an arrow
 * for the direction you are facing.
 *
 * <p>Yaw convention (Minecraft): yaw 0 = south (+Z), 90 = west, 180/-180 = north, -90 = east.
 *
 * <p>Hidden when no player is loaded or when the overlay is off. All text draws go through
 * {@link DrawStringCompat}.
 */
public final class DirectionIndicatorOverlay {

    private static final Logger log = LoggerFactory.getLogger(DirectionIndicatorOverlay.class);

    /** Cardinals & arrows, indexed by 45° yaw bin starting at south (yaw 0), going clockwise. */
    private static final String[] CARDINALS = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
    /**
     * ARROWS must keep the same length and order as CARDINALS, because both are read with one
     * index.
     */
    private static final String[] ARROWS = {"↓", "↙", "←", "↖", "↑", "↗", "→", "↘"};

    private static boolean enabled = false;

    private DirectionIndicatorOverlay() {}

    /** Whether the overlay should be drawn. */
    public static boolean isEnabled() {
        return enabled;
    }

    /** Enable/disable the overlay. */
    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("DirectionIndicator {}", value ? "enabled" : "disabled");
    }

    /** Toggle from the keybind. */
    public static void toggle() {
        setEnabled(!enabled);
    }

    /** Eight-way cardinal for a yaw, e.g. south at yaw 0. */
    public static String cardinalFor(float yaw) {
        // Round yaw to nearest 45° bin so facing lines up with exact cardinals.
        int idx = Math.floorMod(Math.round(yaw / 45.0f), 8);
        // floorMod keeps the bin in 0..7 for any yaw. Yaw -90 rounds to bin -2, which wraps to 6,
        // "E".
        return CARDINALS[idx];
    }

    /** Compass degrees 0-359 (north = 0). */
    public static int compassDegrees(float yaw) {
        // Compass bearing grows clockwise: N=0, E=90, S=180, W=270.
        // bearing = (180 + yaw) mod 360: yaw 0 (south) → 180, yaw 90 (west) → 270,
        // yaw -90 (east) → 90, yaw 180/-180 (north) → 0.
        return Math.floorMod(Math.round(180.0f + yaw), 360);
    }

    /** Draw the direction line at (x, y). Hidden when the player is null. */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Yaw can be negative, and the floorMod in both the binning and compassDegrees wraps it.
        float yaw = mc.player.getYRot();
        // Same binning as cardinalFor, so the arrow and the cardinal always agree. Yaw 22.5 rounds
        // up into bin 1, "SW".
        int idx = Math.floorMod(Math.round(yaw / 45.0f), 8);
        String arrow = ARROWS[idx];
        String cardinal = CARDINALS[idx];
        // Yaw -90.4 gives 180 - 90.4 = 89.6, which rounds to 90 (east).
        int degrees = compassDegrees(yaw);
        String text = "" + ChatFormatting.AQUA + arrow + " " + ChatFormatting.WHITE + cardinal
                + " " + ChatFormatting.GRAY + degrees + "°";
        DrawStringCompat.draw(gui, mc.font, text, x, y, 0xFFFFFFFF);
    }
}
