package com.mivetix.core.ioscompanion;

/**
 * Companion-app notifications, created in the core phase of bootstrap. No caller uses a
 * member yet. Not the mod's in-game toast manager of the same simple name.
 */
public class NotificationManager {

    /** Creates an empty instance. */
    public NotificationManager() {
    }
}
