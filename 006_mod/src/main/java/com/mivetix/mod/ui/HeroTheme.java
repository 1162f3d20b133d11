/*
 * Holds the hero UI palette as packed ARGB ints. The top byte is alpha, so 0xFF means opaque, and
 * the other six hex digits give red, green and blue; callers read the constants directly.
 */
package com.mivetix.mod.ui;

public class HeroTheme {
    // Backgrounds
    public static final int BG_DARK = 0xFF0A0A0F;
    public static final int BG_GRAPHITE = 0xFF1A1A2E;
    public static final int BG_SURFACE = 0xFF16162A;
    public static final int BG_CARD = 0xFF1E1E35;
    public static final int BG_HOVER = 0xFF252545;
    public static final int BORDER = 0xFF2A2A4A;
    public static final int BORDER_LIGHT = 0xFF3A3A5A;

    // Text
    public static final int WHITE = 0xFFFFFFFF;
    public static final int WHITE_DIM = 0xFFB0B0C0;
    public static final int WHITE_FAINT = 0xFF707090;

    // Accent
    public static final int PURPLE = 0xFF7C3AED;
    public static final int PURPLE_LIGHT = 0xFFA78BFA;
    public static final int PURPLE_DARK = 0xFF5B21B6;
    /**
     * Alpha 0x40 is 64 of 255, about a quarter opacity, so this glow tints what lies beneath it
     * instead of covering it.
     */
    public static final int PURPLE_GLOW = 0x407C3AED;

    // Status
    public static final int GREEN = 0xFF22C55E;
    public static final int GREEN_DIM = 0xFF15803D;
    public static final int GREEN_GLOW = 0x4022C55E;
    public static final int RED = 0xFFEF4444;
    public static final int YELLOW = 0xFFFBBF24;

    // Text colors
    public static final int TEXT_PRIMARY = 0xFFFFFFFF;
    public static final int TEXT_SECONDARY = 0xFF9CA3AF;
    public static final int TEXT_DIM = 0xFF6B7280;

    // Toggle
    public static final int TOGGLE_ON = 0xFF22C55E;
    public static final int TOGGLE_OFF = 0xFF4B5563;
    public static final int TOGGLE_KNOB = 0xFFFFFFFF;

    // Glass
    public static final int GLASS_BG = 0xCC1A1A2E;
    public static final int GLASS_BORDER = 0x40FFFFFF;
}
