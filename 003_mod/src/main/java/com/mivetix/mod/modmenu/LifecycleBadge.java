/*
 * Maps a feature's lifecycle string to its badge colour, text and shipped flag, and computes a
 * time-based pulse for the badge's dot. Every lookup goes through key(), so null, padding and
 * letter case never change the result. pulsePhase produces the phase that pulseAlpha turns into an
 * alpha value.
 */
package com.mivetix.mod.modmenu;

import java.util.Locale;

/**
 * Colours, labels and the pulse animation of the lifecycle pills ("stable", "beta",
 * "experimental"; null when a feature has no lifecycle).
 */
public final class LifecycleBadge {

    /** One full pulse (dim, bright, dim) takes 1.6 s. */
    private static final long PULSE_PERIOD_MS = 1600L;

    private LifecycleBadge() {}

    /** Accent colour (ARGB): green stable, amber beta, violet experimental, grey otherwise. */
    public static int color(String lifecycle) {
        return switch (key(lifecycle)) {
            case "stable" -> 0xFF22C55E;
            case "beta" -> 0xFFFBBF24;
            case "experimental" -> 0xFFA78BFA;
            default -> 0xFF6B7280;
        };
    }

    /** Pill text; a missing or unknown lifecycle reads "Unrated". */
    public static String label(String lifecycle) {
        return switch (key(lifecycle)) {
            case "stable" -> "Stable";
            case "beta" -> "Beta";
            case "experimental" -> "Experimental";
            default -> "Unrated";
        };
    }

    /** Only stable features count as shipped; their dot pulses. */
    public static boolean isShipped(String lifecycle) {
        return "stable".equals(key(lifecycle));
    }

    /**
     * Position in the pulse cycle, 0 (inclusive) to 1 (exclusive). The seed shifts the cycle so
     * neighbouring badges do not pulse in step; any int works, negative hash codes included.
     */
    public static float pulsePhase(long nowMs, int seed) {
        // Multiplying in long keeps the product from overflowing for large seeds. floorMod keeps
        // the offset in 0..1599 even for negative seeds: seed -1 gives -131, which becomes 1469.
        long offset = Math.floorMod(seed * 131L, PULSE_PERIOD_MS);
        // Example: nowMs 200 with offset 1469 gives floorMod(1669, 1600) = 69, so the phase is
        // 69/1600 ≈ 0.043.
        return Math.floorMod(nowMs + offset, PULSE_PERIOD_MS) / (float) PULSE_PERIOD_MS;
    }

    /**
     * Alpha for a phase: a cosine ease from {@code min} at phase 0 up to {@code max} at 0.5 and
     * back, clamped to 0..255.
     */
    public static int pulseAlpha(float phase, int max, int min) {
        // t runs from 0 up to 1 and back to 0 over one phase. At phase 0.25 it is 0.5, so min 60
        // and max 200 give 130.
        double t = 0.5 - 0.5 * Math.cos(2.0 * Math.PI * phase);
        int a = (int) Math.round(min + (max - min) * t);
        return Math.max(0, Math.min(255, a));
    }

    private static String key(String lifecycle) {
        return lifecycle == null ? "" : lifecycle.trim().toLowerCase(Locale.ROOT);
    }
}
