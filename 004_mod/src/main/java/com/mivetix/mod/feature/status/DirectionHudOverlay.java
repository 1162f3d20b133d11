package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Compass readout: an on-screen cardinal point, the heading in degrees, the
 * nearest world axis, and whether you're looking steeply up or down. Reads the
 * local player's look direction and formats it as one short line. Purely local
 * and render-only. Disabled by default.
 */
public final class DirectionHudOverlay {
    private DirectionHudOverlay() {}

    private static final Logger log = LoggerFactory.getLogger(DirectionHudOverlay.class);

    /** Cardinal points, clockwise from south — Minecraft yaw 0 faces south (+Z). */
    private static final String[] POINTS = {
        "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW",
        "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE"
    };

    /** Look pitch beyond this counts as looking up/down (vanilla pitch maps -90 up, +90 down). */
    public static final int PITCH_ARROW_THRESHOLD = 45;

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("DirectionHud {}", v ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /** Pure: the 16-point cardinal name for a yaw (vanilla 0 = south, 90 = west). */
    public static String pointFor(float yaw) {
        // Each point spans 22.5°. Rounding centres the span on the point, and floorMod folds
        // negative or large yaws. Example: 135 gives index 6 (NW), and -90 gives -4, folded to 12
        // (E).
        int index = Math.floorMod(Math.round(yaw / 22.5f), 16);
        return POINTS[index];
    }

    /**
     * Pure: a compass heading 0-359 (0 = north, 90 = east, clockwise). Vanilla
     * yaw 0 points south, so compass = yaw + 180, wrapped.
     */
    public static int compassDegrees(float yaw) {
        // Example: yaw 135 gives 315 and yaw -90 gives 90. A sum that rounds to 360 folds to 0.
        return Math.floorMod(Math.round(180f + yaw), 360);
    }

    /**
     * Pure: the nearest world-axis direction for a yaw, as a compact tag. North
     * is -Z and east is +X (vanilla yaw 0 faces south = +Z, so compass 180).
     */
    public static String axisTag(float yaw) {
        int compass = compassDegrees(yaw);
        // These are quarter sectors centred on the axes. Compass 45 gives 0.5, which rounds up to
        // +X. Compass 315 gives 3.5, which rounds to 4 and folds back to -Z.
        int axis = Math.floorMod(Math.round(compass / 90f), 4);
        return switch (axis) {
            case 0 -> "(-Z)";
            case 1 -> "(+X)";
            case 2 -> "(+Z)";
            default -> "(-X)";
        };
    }

    /** Pure: an arrow for clear up/down looks, empty when roughly level. */
    public static String pitchArrow(float pitch) {
        // Positive pitch looks down, hence "v". Both bounds are inclusive, so exactly ±45 already
        // shows an arrow.
        if (pitch >= PITCH_ARROW_THRESHOLD) {
            return "v";
        }
        if (pitch <= -PITCH_ARROW_THRESHOLD) {
            return "^";
        }
        return "";
    }

    /**
     * One readable line, e.g. "§bNW §f315° §7(-Z) §d^"
     * (cardinal, degrees, world axis, then an arrow when steeply up or down). Pure.
     */
    public static String formatLine(float yaw, float pitch) {
        String arrow = pitchArrow(pitch);
        // %03d pads to three digits (5 becomes 005) so the line keeps a steady width. Locale.ROOT
        // keeps the digits ASCII.
        return "§b" + pointFor(yaw)
            + " §f" + String.format(Locale.ROOT, "%03d", compassDegrees(yaw)) + "°"
            + " §7" + axisTag(yaw)
            + (arrow.isEmpty() ? "" : " §d" + arrow);
    }

    /** Draw the direction line at (x, y). Renders nothing with no player or flag off. */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) {
            return;
        }
        DrawStringCompat.draw(gui, mc.font,
            formatLine(mc.player.getYRot(), mc.player.getXRot()), x, y, 0xFFFFFFFF);
    }
}
