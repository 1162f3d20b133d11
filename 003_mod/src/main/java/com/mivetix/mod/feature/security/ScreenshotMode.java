/*
 * Answers the HUD's render questions for screenshot mode by checking an element id against a fixed
 * set and reading the feature's state from FeatureRegistry on each call.
 */
package com.mivetix.mod.feature.security;

import com.mivetix.mod.modmenu.FeatureRegistry;

import java.util.Set;

/**
 * Screenshot (privacy) mode: while the {@code screenshot_mode} feature is on, the HUD leaves out
 * what identifies a player's place (coordinates, server address, waypoints) and the watermark.
 */
public final class ScreenshotMode {

    private static final String FEATURE_ID = "screenshot_mode";

    /** HUD elements that HeroOverlay asks about. */
    private static final Set<String> HIDDEN = Set.of("coords", "server", "waypoints");

    private ScreenshotMode() {}

    private static boolean isActive() {
        return FeatureRegistry.isEnabled(FEATURE_ID);
    }

    /** False for a sensitive HUD element while the mode is on; true otherwise. */
    public static boolean shouldRender(String element) {
        // A null or unlisted id always renders. The mode is read through
        // FeatureRegistry.isEnabled, so while panic mode is engaged it reads as off and the listed
        // elements render again.
        return !(element != null && HIDDEN.contains(element) && isActive());
    }

    public static boolean showWatermark() {
        return !isActive();
    }
}
