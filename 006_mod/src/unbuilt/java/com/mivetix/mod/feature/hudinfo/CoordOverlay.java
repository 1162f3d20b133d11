/*
 * Draws two text lines at the given position: block coordinates first, then facing, biome and a
 * clock, colored with § codes in the strings. It returns early until both the player and the world
 * exist, then reads position, yaw, biome and day time fresh each frame.
 */
package com.mivetix.mod.feature.hudinfo;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_6880;

/**
 * Coordinate overlay showing X, Y, Z, facing direction, biome, and time.
 */
public class CoordOverlay {
    private static final Logger log = LoggerFactory.getLogger(CoordOverlay.class);
    private static boolean enabled = false;

    private static final String[] DIRECTIONS = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("CoordOverlay {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    public static void render(class_332 gui, int x, int y) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        class_327 font = mc.field_1772;
        class_2338 pos = mc.field_1724.method_24515();
        float yaw = mc.field_1724.method_36454();
        String dir = getDirection(yaw);
        class_6880<class_1959> biome = mc.field_1687.method_23753(pos);
        // The biome's key path serves as its name, falling back to "unknown" when the entry has no
        // key.
        String biomeName = biome.method_40230().map(McCompat::resourceKeyPath).orElse("unknown");

        // Time of day
        long dayTime = mc.field_1687.method_8532();
        // Each 1000 ticks is one hour and tick 0 reads 06:00. dayTime 13500 gives hours (13 + 6) %
        // 24 = 19 and minutes 500 * 60 / 1000 = 30, so the clock shows "19:30".
        int hours = (int)((dayTime / 1000 + 6) % 24);
        int minutes = (int)((dayTime % 1000) * 60 / 1000);
        String timeStr = String.format("%02d:%02d", hours, minutes);

        // Coordinates line
        DrawStringCompat.draw(gui, font,
                "§fX: §7" + pos.method_10263() + " §fY: §7" + pos.method_10264() + " §fZ: §7" + pos.method_10260(),
                x, y, 0);

        // Direction + Biome + Time line
        DrawStringCompat.draw(gui, font, "§7" + dir + " §8| §7" + biomeName + " §8| §7" + timeStr, x, y + 10, 0);
    }

    private static String getDirection(float yaw) {
        // Rounds yaw to the nearest 45-degree step and wraps it into 0..7, so negative yaw works
        // too. Yaw -100 rounds -2.22 to -2 and floorMod gives 6, "E"; yaw 180 gives index 4, "N".
        int index = Math.floorMod(Math.round(yaw / 45.0f), 8);
        return DIRECTIONS[index];
    }
}
