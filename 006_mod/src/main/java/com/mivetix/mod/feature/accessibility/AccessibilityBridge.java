package com.mivetix.mod.feature.accessibility;

import com.mivetix.core.accessibility.AdjustedColor;
import com.mivetix.core.accessibility.ColorBlindAdjuster;
import com.mivetix.mod.modmenu.FeatureRegistry;

/**
 * Bridge that persists accessibility preferences via {@link FeatureRegistry}
 * and exposes a color filtering hook for renderers.
 */
public final class AccessibilityBridge {

    private AccessibilityBridge() {}

    // ---------------------------------------------------------------
    // Color-blind modes
    // ---------------------------------------------------------------

    public static final String MODE_NORMAL = "none";
    public static final String MODE_PROTANOPIA = "protanopia";
    public static final String MODE_DEUTERANOPIA = "deuteranopia";
    public static final String MODE_TRITANOPIA = "tritanopia";
    public static final String MODE_ACHROMATOPSIA = "achromatopsia";

    /** Ordered list of supported modes. */
    public static final String[] MODES = {
        MODE_NORMAL, MODE_PROTANOPIA, MODE_DEUTERANOPIA,
        MODE_TRITANOPIA, MODE_ACHROMATOPSIA
    };

    /**
     * The labels are index-aligned with MODES, so reorder or extend both arrays together.
     */
    public static final String[] MODE_LABELS = {
        "Normal", "Protanopia", "Deuteranopia", "Tritanopia", "Achromatopsia"
    };

    // Value key for the selected color-blind mode.
    private static final String KEY_COLOR_BLIND_MODE = "color_blind_mode";

    // ---------------------------------------------------------------
    // Lazily created, shared adjuster.
    // ---------------------------------------------------------------
    private static volatile ColorBlindAdjuster adjuster = null;

    // ---------------------------------------------------------------
    // UI scale value key
    // ---------------------------------------------------------------
    private static final String KEY_UI_SCALE = "ui_scale";

    /** Minimum allowed UI scale. */
    public static final double MIN_UI_SCALE = 0.5;
    /** Maximum allowed UI scale. */
    public static final double MAX_UI_SCALE = 4.0;
    /** Default (normal) scale. */
    public static final double DEFAULT_UI_SCALE = 1.0;

    // ---------------------------------------------------------------
    // Toggles
    // ---------------------------------------------------------------

    public static boolean isColorBlindFilterEnabled() {
        return FeatureRegistry.isEnabled("color_blind_filter");
    }

    public static String getColorBlindMode() {
        // The stored value is normalized, so a mis-cased or unknown entry reads as none.
        String raw = FeatureRegistry.getValue(KEY_COLOR_BLIND_MODE, MODE_NORMAL);
        return normalizeMode(raw);
    }

    public static void setColorBlindMode(String mode) {
        String clean = normalizeMode(mode);
        // Only normalized mode names are ever stored.
        FeatureRegistry.setValue(KEY_COLOR_BLIND_MODE, clean);
        // Enable the filter feature whenever a mode other than none is chosen.
        FeatureRegistry.setEnabled("color_blind_filter",
            !MODE_NORMAL.equals(clean));
        // Keep an existing adjuster in step with the new mode.
        ColorBlindAdjuster a = adjuster;
        // No adjuster is created here; it is created lazily on the first filterColor call.
        if (a != null && !a.getMode().equals(clean)) {
            a.setMode(clean);
        }
    }

    public static boolean isHighContrast() {
        return FeatureRegistry.isEnabled("high_contrast");
    }

    public static void setHighContrast(boolean value) {
        FeatureRegistry.setEnabled("high_contrast", value);
    }

    public static boolean isReducedMotion() {
        return FeatureRegistry.isEnabled("reduced_motion");
    }

    public static void setReducedMotion(boolean value) {
        FeatureRegistry.setEnabled("reduced_motion", value);
    }

    public static boolean isScreenReaderEnabled() {
        return FeatureRegistry.isEnabled("screen_reader");
    }

    public static void setScreenReaderEnabled(boolean value) {
        FeatureRegistry.setEnabled("screen_reader", value);
    }

    public static boolean isKeyboardNavigationEnabled() {
        return FeatureRegistry.isEnabled("keyboard_navigation");
    }

    public static void setKeyboardNavigation(boolean value) {
        FeatureRegistry.setEnabled("keyboard_navigation", value);
    }

    // ---------------------------------------------------------------
    // UI scale
    // ---------------------------------------------------------------

    /**
     * Current UI scale value, clamped to [MIN_UI_SCALE, MAX_UI_SCALE].
     * @return the current scale factor for UI rendering.
     */
    public static double getUiScale() {
        double raw;
        try {
            String rawStr = FeatureRegistry.getValue(KEY_UI_SCALE, String.valueOf(DEFAULT_UI_SCALE));
            raw = Double.parseDouble(rawStr);
        } catch (NumberFormatException e) {
            raw = DEFAULT_UI_SCALE;
        }
        // The stored value is clamped on read as well. For example, "10" reads as 4.0, "0.1" as
        // 0.5, and unparsable text as 1.0.
        return Math.max(MIN_UI_SCALE, Math.min(MAX_UI_SCALE, raw));
    }

    /**
     * Sets the UI scale, clamped to [MIN_UI_SCALE, MAX_UI_SCALE].
     * Also synchronizes the {@code ui_scaling} feature enabled state
     * (setting a non-default scale marks the feature as active).
     * @param scale the desired scale factor.
     */
    public static void setUiScale(double scale) {
        double clamped = Math.max(MIN_UI_SCALE, Math.min(MAX_UI_SCALE, scale));
        FeatureRegistry.setValue(KEY_UI_SCALE, String.valueOf(clamped));
        // Sync the ui_scaling feature enabled state
        boolean scaledFromDefault = Math.abs(clamped - DEFAULT_UI_SCALE) > 1e-9;
        FeatureRegistry.setEnabled("ui_scaling", scaledFromDefault);
    }

    /**
     * Filter a packed ARGB color through the active color-blind mode. It
     * returns the input unchanged when filtering is disabled.
     *
     * @param argb packed 0xAARRGGBB input color
     * @return packed 0xAARRGGBB output (alpha preserved)
     */
    public static int filterColor(int argb) {
        // The flag and the mode are both checked, because the flag can be enabled on its own while
        // the mode is none.
        if (!isColorBlindFilterEnabled()) {
            return argb;
        }
        String mode = getColorBlindMode();
        if (MODE_NORMAL.equals(mode)) {
            return argb;
        }
        ColorBlindAdjuster sim = getAdjuster(mode);
        if (sim == null) {
            return argb;
        }
        // Each channel is masked to 8 bits. For example, 0x80FF2010 gives a=0x80, r=0xFF, g=0x20,
        // b=0x10.
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        AdjustedColor adj = sim.adjustColor(r, g, b);
        // The adjusted channels are masked so that an out-of-range component cannot spill into a
        // neighbouring channel. The input alpha is kept unchanged.
        return (a << 24)
            | ((adj.r() & 0xFF) << 16)
            | ((adj.g() & 0xFF) << 8)
            | (adj.b() & 0xFF);
    }

    // ---------------------------------------------------------------
    // Internal helpers
    // ---------------------------------------------------------------

    private static ColorBlindAdjuster getAdjuster(String mode) {
        // This lock-free fast path reads the volatile field once. The volatile field is what makes
        // the double-checked creation below publish a fully set-up instance.
        ColorBlindAdjuster current = adjuster;
        if (current != null) {
            // The same instance can be reused; just reset its mode if needed.
            if (!current.getMode().equals(mode)) {
                // One shared instance serves every mode and is switched in place instead of being
                // recreated.
                current.setMode(mode);
            }
            return current;
        }
        synchronized (AccessibilityBridge.class) {
            if (adjuster == null) {
                ColorBlindAdjuster fresh = new ColorBlindAdjuster();
                fresh.setMode(mode);
                adjuster = fresh;
            }
            return adjuster;
        }
    }

    private static String normalizeMode(String mode) {
        if (mode == null) {
            return MODE_NORMAL;
        }
        // The input is trimmed and lowercased, so " Protanopia " matches. Anything unrecognized
        // falls back to none.
        String trimmed = mode.trim().toLowerCase();
        for (String m : MODES) {
            if (m.equals(trimmed)) {
                return m;
            }
        }
        return MODE_NORMAL;
    }
}
