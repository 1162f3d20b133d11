/*
 * Immutable cloud sync settings, with a factory for an inert, all-blank configuration.
 */
package com.mivetix.api.cloud;

/**
 * Cloud sync configuration.
 */
public record CloudConfig(
        String provider,
        String authToken,
        String endpoint,
        String region,
        boolean autoSync,
        long syncIntervalMs
) {
    public static CloudConfig disabled() {
        return new CloudConfig("", "", "", "", false, 0L);
    }

    public boolean isEnabled() {
        // Needs auto-sync on and a non-blank token, so disabled() is never enabled.
        return autoSync && !authToken.isBlank();
    }
}
