/*
 * Draws a two-line HUD readout that only appears while the static enabled flag is set; setEnabled
 * and toggle change that flag and log it. The first line shows the player's block coordinates. The
 * second line shows three things: an eight-point heading taken from yaw, the biome's key path and
 * an in-game clock built from the level's day time. Colours come from Minecraft's § formatting
 * codes inside the strings.
 */
package com.mivetix.mod.feature.hudinfo;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

/**
 * Shows current player position (X, Y, Z) and direction on screen.
 * Also shows biome name and day time.
 */
public class CoordOverlay {
    private static final Logger log = LoggerFactory.getLogger(CoordOverlay.class);
    private static boolean enabled = false;

    /**
     * Index 0 is S because yaw 0 maps to it, and each 45 degrees of yaw moves one entry, so this
     * south-first clockwise order must be kept.
     */
    private static final String[] DIRECTIONS = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean enabled) {
        CoordOverlay.enabled = enabled;
        log.info("CoordOverlay {}", enabled ? "enabled" : "disabled");
    }
    public static void toggle() { setEnabled(!enabled); }

    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        // The player supplies position and yaw, and the level supplies biome and time, so nothing
        // is drawn until both exist.
        if (mc.player == null || mc.level == null) return;

        Font font = mc.font;
        BlockPos pos = mc.player.blockPosition();
        float yaw = mc.player.getYRot();
        String direction = getDirection(yaw);

        // Coordinates line
        String coords = "§fX: §7" + pos.getX() + " §fY: §7" + pos.getY() + " §fZ: §7" + pos.getZ();
        DrawStringCompat.draw(gui, font, coords, x, y, 0xFFFFFFFF);

        // Direction + biome line
        Holder<Biome> biomeEntry = mc.level.getBiome(pos);
        // unwrapKey is empty for a biome holder without a registry key, which shows as "unknown".
        String biomeName = biomeEntry.unwrapKey()
                .map(McCompat::resourceKeyPath)
                .orElse("unknown");

        long dayTime = McCompat.dayTime(mc.level);
        // Day time 0 is shown as 06:00 by the +6 shift, and 18000 gives (18 + 6) % 24 = 0, shown
        // as 00:00.
        int hours = (int) ((dayTime / 1000L + 6) % 24);
        // Each 1000 ticks is one hour, so the remainder scales to minutes: 500 ticks gives 500 *
        // 60 / 1000 = 30.
        int minutes = (int) ((dayTime % 1000L) * 60L / 1000L);
        String timeStr = String.format("%02d:%02d", hours, minutes);

        String dirLine = "§7" + direction + " §8| §7" + biomeName + " §8| §7" + timeStr;
        DrawStringCompat.draw(gui, font, dirLine, x, y + 10, 0xFFFFFFFF);
    }

    private static String getDirection(float yaw) {
        // Rounding yaw to the nearest 45 degrees picks the sector, and floorMod keeps negatives in
        // 0..7: yaw 100 gives round(2.22) = 2, "W"; yaw -90 gives -2, folded to 6, "E".
        int index = Math.floorMod(Math.round(yaw / 45.0f), 8);
        return DIRECTIONS[index];
    }
}
