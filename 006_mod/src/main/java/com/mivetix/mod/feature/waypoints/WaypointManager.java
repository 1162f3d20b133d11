/*
 * Stores named waypoints in a static concurrent map keyed by name. It also holds an enabled flag
 * (off by default) and a visible flag (on by default), which WaypointRenderer checks before
 * drawing. getWaypoints returns an immutable snapshot in the map's iteration order, not in
 * insertion order.
 */
package com.mivetix.mod.feature.waypoints;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WaypointManager {
    private static final Logger log = LoggerFactory.getLogger(WaypointManager.class);
    private static boolean enabled = false;
    private static final Map<String, Waypoint> waypoints = new ConcurrentHashMap<>();
    private static boolean visible = true;

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("Waypoints {}", value ? "enabled" : "disabled");
    }
    public static void toggle() { setEnabled(!enabled); }

    public static void addWaypoint(String name, double x, double y, double z, String dimension, int color) {
        // Reusing an existing name replaces the earlier waypoint. ConcurrentHashMap rejects null
        // keys, so a null name throws NullPointerException.
        waypoints.put(name, new Waypoint(name, x, y, z, dimension, color));
        log.info("Waypoint added: {} at ({}, {}, {}) in {}", name, x, y, z, dimension);
    }

    public static void removeWaypoint(String name) {
        // The removal is logged even when no waypoint had that name.
        waypoints.remove(name);
        log.info("Waypoint removed: {}", name);
    }

    public static Waypoint getWaypoint(String name) {
        return waypoints.get(name);
    }

    public static List<Waypoint> getWaypoints() {
        return List.copyOf(waypoints.values());
    }

    public static void setVisible(boolean value) { visible = value; }
    public static boolean isVisible() { return visible; }

    /**
     * dimension is compared with the player's dimension string by WaypointLogic.sameDimension,
     * trimmed and case-insensitive.
     */
    public record Waypoint(String name, double x, double y, double z, String dimension, int color) {}
}
