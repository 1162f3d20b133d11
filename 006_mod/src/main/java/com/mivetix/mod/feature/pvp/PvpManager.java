/*
 * Stores static switches for four PvP options and a reach distance, each read through its getter.
 * Every switch setter logs its new state as ON or OFF, while setReachDistance logs nothing.
 */
package com.mivetix.mod.feature.pvp;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class PvpManager {
    private static final Logger log = LoggerFactory.getLogger(PvpManager.class);
    
    private static boolean reachExtenderEnabled = false;
    private static boolean autoSprintEnabled = false;
    private static boolean clickAimEnabled = false;
    private static boolean antiAfkEnabled = false;
    /**
     * Starts at 3.0, the bottom of the range setReachDistance allows.
     */
    private static double reachDistance = 3.0;
    
    public static boolean isReachExtenderEnabled() { return reachExtenderEnabled; }
    public static boolean isAutoSprintEnabled() { return autoSprintEnabled; }
    public static boolean isClickAimEnabled() { return clickAimEnabled; }
    public static boolean isAntiAfkEnabled() { return antiAfkEnabled; }
    public static double getReachDistance() { return reachDistance; }
    
    public static void setReachExtender(boolean enabled) {
        reachExtenderEnabled = enabled;
        log.info("Reach extender: {}", enabled ? "ON" : "OFF");
    }
    
    public static void setAutoSprint(boolean enabled) {
        autoSprintEnabled = enabled;
        log.info("Auto sprint: {}", enabled ? "ON" : "OFF");
    }
    
    public static void setClickAim(boolean enabled) {
        clickAimEnabled = enabled;
        log.info("Click aim: {}", enabled ? "ON" : "OFF");
    }
    
    public static void setAntiAfk(boolean enabled) {
        antiAfkEnabled = enabled;
        log.info("Anti-AFK: {}", enabled ? "ON" : "OFF");
    }
    
    public static void setReachDistance(double distance) {
        // Clamped into 3.0 to 6.0; e.g. 7.5 becomes 6.0 and 1.0 becomes 3.0.
        reachDistance = Math.max(3.0, Math.min(6.0, distance));
    }
}
