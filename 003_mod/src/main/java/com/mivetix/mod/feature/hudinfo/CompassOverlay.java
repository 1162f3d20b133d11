package com.mivetix.mod.feature.hudinfo;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Compass/Direction overlay — renders a directional compass bar
 * showing cardinal directions (N, NE, E, SE, S, SW, W, NW).
 */
public class CompassOverlay {
    private static final Logger log = LoggerFactory.getLogger(CompassOverlay.class);
    private static boolean enabled = false;

    private static final String[] CARDINALS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final int BAR_WIDTH = 160;
    private static final int BAR_HEIGHT = 8;

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean enabled) {
        CompassOverlay.enabled = enabled;
        log.info("Compass {}", enabled ? "enabled" : "disabled");
    }
    public static void toggle() { setEnabled(!enabled); }

    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        Font font = mc.font;
        float yaw = mc.player.getYRot();
        // The bar spans x to x + 160, so its centre sits 80 px right of x.
        int centerX = x + BAR_WIDTH / 2;

        // Background bar
        gui.fill(centerX - BAR_WIDTH / 2, y,
                centerX + BAR_WIDTH / 2, y + BAR_HEIGHT,
                0x60000000);

        // Draw cardinal directions
        for (int i = 0; i < CARDINALS.length; i++) {
            int degree = i * 45;
            // Yaw 0 faces south, so the heading is yaw + 180. floorMod folds it into 0..359,
            // so relDeg starts in -359..315. For example, yaw -90 gives heading 90, and E (90) lands at 0.
            int relDeg = degree - Math.floorMod((int) Math.round(yaw) + 180, 360);

            // Normalize to -180..180
            if (relDeg > 180) relDeg -= 360;
            // One pass of each check is enough for that input range.
            if (relDeg < -180) relDeg += 360;

            // Map degree to pixel position on bar
            int px = centerX + (int) (relDeg / 180.0 * (BAR_WIDTH / 2));
            // ±180° spans half the bar (80 px), so 90° sits 40 px off centre. Labels past either
            // edge, or within 4 px of the right one, are skipped. A label at exactly -180
            // therefore shows on the left edge, while one at +180 is dropped.
            if (px < centerX - BAR_WIDTH / 2 || px > centerX + BAR_WIDTH / 2 - 4) continue;

            // Single-letter names are the four main points.
            boolean isMajor = CARDINALS[i].length() == 1; // N, E, S, W
            int color = isMajor ? 0xFFFF5555 : 0xFF9CA3AF;
            DrawStringCompat.draw(gui, font, CARDINALS[i],
                    px, y - 10, color);
        }

        // Center pointer
        gui.fill(centerX - 1, y - 2, centerX + 2, y + BAR_HEIGHT + 2,
                0xFFFFFFFF);
    }
}
