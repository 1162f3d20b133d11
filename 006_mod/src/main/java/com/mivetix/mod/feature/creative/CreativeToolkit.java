/*
 * Holds static flags for three creative tools and a flight speed value, set and read through
 * static accessors, with each flag change logged.
 */
package com.mivetix.mod.feature.creative;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class CreativeToolkit {
    private static final Logger log = LoggerFactory.getLogger(CreativeToolkit.class);
    private static boolean flightSpeedEnabled = false;
    private static boolean worldEditOverlayEnabled = false;
    private static boolean itemInspectorEnabled = false;
    /**
     * Starts at 1.0, inside the range the float setter clamps to.
     */
    private static float flightSpeed = 1.0f;

    public static boolean isFlightSpeedEnabled() { return flightSpeedEnabled; }
    public static boolean isWorldEditOverlayEnabled() { return worldEditOverlayEnabled; }
    public static boolean isItemInspectorEnabled() { return itemInspectorEnabled; }
    public static float getFlightSpeed() { return flightSpeed; }

    /**
     * Only flips the flag; the speed stored by the float overload is kept whatever the flag.
     */
    public static void setFlightSpeed(boolean enabled) {
        flightSpeedEnabled = enabled;
        log.info("Flight speed: {}", enabled ? "ON" : "OFF");
    }

    public static void setWorldEditOverlay(boolean enabled) {
        worldEditOverlayEnabled = enabled;
        log.info("WorldEdit overlay: {}", enabled ? "ON" : "OFF");
    }

    public static void setItemInspector(boolean enabled) {
        itemInspectorEnabled = enabled;
        log.info("Item inspector: {}", enabled ? "ON" : "OFF");
    }

    public static void setFlightSpeed(float speed) {
        // Clamps to [0.5, 5.0]: 7.0 stores 5.0, 0.2 stores 0.5, 2.0 is kept.
        flightSpeed = Math.max(0.5f, Math.min(5.0f, speed));
    }
}
