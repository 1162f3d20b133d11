/*
 * Draws a horizontal compass strip whose eight direction labels slide with the current yaw, but
 * only while enabled and a player is present. Each label's heading is compared with the rounded
 * yaw, and the signed difference is scaled onto half the bar width either side of its center.
 * Labels landing off the bar are skipped, and a fixed white marker shows the facing.
 */
package com.mivetix.mod.feature.hudinfo;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Compass directional bar — horizontal compass showing cardinal/ordinal directions.
 */
public class CompassOverlay {
    private static final Logger log = LoggerFactory.getLogger(CompassOverlay.class);
    private static boolean enabled = false;
    private static final String[] CARDINALS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final int BAR_WIDTH = 160;
    private static final int BAR_HEIGHT = 8;

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("Compass {}", v ? "enabled" : "disabled");
    }
    public static void toggle() { setEnabled(!enabled); }

    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        class_327 font = mc.field_1772;

        float yaw = mc.field_1724.method_36454();
        int center = x + BAR_WIDTH / 2;

        // Draw background bar
        gui.method_25294(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, 0x60000000);

        // Draw directions
        for (int i = 0; i < CARDINALS.length; i++) {
            // Label i sits at i*45 plus 180 degrees, so N is at 180 and S wraps to 0.
            int deg = (i * 45 + 180) % 360;
            int offset = (deg - Math.floorMod(Math.round(yaw), 360));
            // The difference starts in -359..315 and is wrapped into -180..180. With yaw 90, N
            // gives offset 90 and px = center + 40, while E gives 180 and px = center + 80, past
            // the right limit, so it is skipped.
            if (offset > 180) offset -= 360;
            if (offset < -180) offset += 360;

            int px = center + (int)(offset / 180.0 * (BAR_WIDTH / 2.0));
            if (px < x || px > x + BAR_WIDTH - 4) continue;

            boolean isCardinal = CARDINALS[i].length() == 1;
            int color = isCardinal ? 0xFFFF5555 : 0xFF9CA3AF;
            DrawStringCompat.draw(gui, font, CARDINALS[i], px, y - 10, color);
        }

        // Center marker
        gui.method_25294(center - 1, y - 2, center + 2, y + BAR_HEIGHT + 2, 0xFFFFFFFF);
    }
}
