package com.mivetix.mod.feature.waypoints;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class WaypointRenderer {
    private static final Logger log = LoggerFactory.getLogger(WaypointRenderer.class);
    public static void renderHUD(class_332 gui, int x, int y) {
        if (!WaypointManager.isEnabled() || !WaypointManager.isVisible()) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        class_327 font = mc.field_1772;
        String playerDim = McCompat.resourceKeyString(mc.field_1724.method_37908().method_27983());
        int lineY = y + 10;
        for (WaypointManager.Waypoint wp : WaypointManager.getWaypoints()) {
            boolean sameDim = WaypointLogic.sameDimension(playerDim, wp.dimension());
            // Cross-dimension entries get null, so formatLabel prints "cross-dim" instead of a
            // distance.
            Double distance = sameDim
                    ? Math.sqrt(mc.field_1724.method_5649(wp.x(), wp.y(), wp.z()))
                    : null;
            String label = WaypointLogic.formatLabel(wp.name(), wp.dimension(), sameDim, distance);
            DrawStringCompat.draw(gui, font, label, x, lineY, 0);
            lineY += 10;
            // The check runs after drawing, so rows go from y + 10 through y + 100, which is at
            // most ten waypoints.
            if (lineY > y + 100) break;
        }
    }
}
