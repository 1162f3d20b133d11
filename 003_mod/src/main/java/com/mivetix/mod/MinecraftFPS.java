/*
 * Holds the most recent frame rate in one static volatile int, so readers never need the game
 * instance.
 */
package com.mivetix.mod;

/**
 * The last frame rate the game reported. HeroOverlay publishes it every HUD frame, and screens
 * (the dashboard) read it without touching the game instance.
 */
public final class MinecraftFPS {

    /** Written on the render thread, read from screens; volatile so readers see the latest. */
    private static volatile int fps;

    private MinecraftFPS() {}

    /**
     * Example: -5 is stored as 0, while 60 is stored unchanged.
     */
    public static void set(int value) {
        // A negative reading (no frame yet) is kept as 0.
        fps = Math.max(0, value);
    }

    /** Last published FPS; 0 before the first HUD frame. */
    public static int get() {
        return fps;
    }
}
