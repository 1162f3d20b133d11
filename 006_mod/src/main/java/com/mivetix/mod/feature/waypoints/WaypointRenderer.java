/*
 * Draws one label per waypoint below (x, y), but only when WaypointManager is both enabled and
 * visible and a player exists. For each waypoint it compares dimension strings. The distance is
 * computed only when the dimensions match. Otherwise null is passed, and formatLabel prints a
 * cross-dimension tag instead of a distance.
 */
package com.mivetix.mod.feature.waypoints;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class WaypointRenderer {
    private static final Logger log = LoggerFactory.getLogger(WaypointRenderer.class);
    public static void renderHUD(GuiGraphics gui, int x, int y) {
        if (!WaypointManager.isEnabled() || !WaypointManager.isVisible()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        Font font = mc.font;
        String playerDim = McCompat.resourceKeyString(mc.player.level().dimension());
        int lineY = y + 10;
        for (WaypointManager.Waypoint wp : WaypointManager.getWaypoints()) {
            boolean sameDim = WaypointLogic.sameDimension(playerDim, wp.dimension());
            // The square root of distanceToSqr gives the straight-line distance used for the
            // colour band.
            Double distance = sameDim
                    ? Math.sqrt(mc.player.distanceToSqr(wp.x(), wp.y(), wp.z()))
                    : null;
            String label = WaypointLogic.formatLabel(wp.name(), wp.dimension(), sameDim, distance);
            DrawStringCompat.draw(gui, font, label, x, lineY, 0xFFFFFFFF);
            lineY += 10;
            // Lines are drawn at y+10 through y+100. After the tenth, lineY becomes y+110 and the
            // loop stops, so at most ten waypoints are listed.
            if (lineY > y + 100) break;
        }
    }
}
