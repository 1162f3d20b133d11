/*
 * Immutable bundle of rendering settings with six built-in presets, range clamping in the compact
 * constructor and copy helpers that change one field. Every instance passes through that
 * constructor, including the presets and the results of the with-methods, so stored fields always
 * lie within the ranges noted beside them. isLowEnd and isHighEnd classify a profile by render
 * distance, target FPS and shadow quality.
 */
package com.mivetix.api.performance.profile;

/**
 * A performance profile with render settings.
 */
public record PerformanceProfile(
    // Identity
    String name,
    String description,

    // Rendering
    int renderDistance,      // Chunk render distance (1-64)
    int shadowQuality,       // 0-3
    double particlesMultiplier, // 0.0-1.0
    int entityCullingRange,  // >= 0
    boolean vsync,
    int targetFps,
    int maxFps,
    int fov,                 // Field of view (30-120)
    int antiAliasing,        // 0, 2, 4 or 8
    int textureQuality,      // 0-3
    boolean clouds,
    boolean fog
) {
    /**
     * Default profiles.
     */
    public static final PerformanceProfile ULTRA_LOW = new PerformanceProfile(
        "Ultra Low", "Minimal settings for maximum performance on very old hardware",
        2, 0, 0.1, 16, false, 20, 30, 70, 0, 0, false, false
    );

    public static final PerformanceProfile LOW = new PerformanceProfile(
        "Low", "Low settings for older hardware",
        4, 0, 0.3, 32, false, 30, 60, 70, 0, 1, true, false
    );

    public static final PerformanceProfile MEDIUM = new PerformanceProfile(
        "Medium", "Balanced settings for mid-range hardware",
        8, 1, 0.6, 64, true, 60, 120, 80, 2, 2, true, true
    );

    public static final PerformanceProfile HIGH = new PerformanceProfile(
        "High", "Enhanced settings for gaming PCs",
        12, 2, 0.8, 96, true, 120, 200, 90, 4, 2, true, true
    );

    public static final PerformanceProfile ULTRA = new PerformanceProfile(
        "Ultra", "Maximum settings for high-end hardware",
        24, 3, 1.0, 128, true, 240, 360, 100, 8, 3, true, true
    );

    /**
     * These settings match MEDIUM exactly; only the name and description differ.
     */
    public static final PerformanceProfile CUSTOM = new PerformanceProfile(
        "Custom", "User-defined custom settings",
        8, 1, 0.6, 64, true, 60, 120, 80, 2, 2, true, true
    );

    /**
     * Validate and clamp profile values.
     */
    public PerformanceProfile {
        // Clamp values to valid ranges
        if (renderDistance < 1) renderDistance = 1;
        if (renderDistance > 64) renderDistance = 64;
        if (shadowQuality < 0) shadowQuality = 0;
        if (shadowQuality > 3) shadowQuality = 3;
        if (particlesMultiplier < 0) particlesMultiplier = 0;
        if (particlesMultiplier > 1) particlesMultiplier = 1;
        // entityCullingRange and maxFps have only lower bounds.
        if (entityCullingRange < 0) entityCullingRange = 0;
        if (targetFps < 1) targetFps = 1;
        // targetFps is clamped first, so maxFps never ends below it. For example, 0 and 0 become 1
        // and 1, and targetFps 144 with maxFps 60 raises maxFps to 144.
        if (maxFps < targetFps) maxFps = targetFps;
        if (fov < 30) fov = 30;
        if (fov > 120) fov = 120;
        // Any value outside the allowed set resets to 0 instead of rounding, e.g. 3 or 16 becomes
        // 0.
        if (antiAliasing != 0 && antiAliasing != 2 && antiAliasing != 4 && antiAliasing != 8) {
            antiAliasing = 0;
        }
        if (textureQuality < 0) textureQuality = 0;
        if (textureQuality > 3) textureQuality = 3;
    }

    /**
     * Create a copy with a different name.
     */
    public PerformanceProfile withName(String newName) {
        // The old description is kept.
        return new PerformanceProfile(
            newName, description, renderDistance, shadowQuality, particlesMultiplier,
            entityCullingRange, vsync, targetFps, maxFps, fov,
            antiAliasing, textureQuality, clouds, fog
        );
    }

    /**
     * Create a copy with updated render distance.
     */
    public PerformanceProfile withRenderDistance(int rd) {
        // The constructor clamps the new distance, e.g. 100 becomes 64 and 0 becomes 1.
        return new PerformanceProfile(
            name, description, rd, shadowQuality, particlesMultiplier,
            entityCullingRange, vsync, targetFps, maxFps, fov,
            antiAliasing, textureQuality, clouds, fog
        );
    }

    /**
     * Create a copy with updated target FPS.
     */
    public PerformanceProfile withTargetFps(int fps) {
        // Math.max raises maxFps when needed, e.g. maxFps 60 with fps 144 gives 144 and 144, while
        // a lower fps leaves maxFps unchanged.
        return new PerformanceProfile(
            name, description, renderDistance, shadowQuality, particlesMultiplier,
            entityCullingRange, vsync, fps, Math.max(maxFps, fps), fov,
            antiAliasing, textureQuality, clouds, fog
        );
    }

    /**
     * Check if this profile is suitable for low-end hardware.
     */
    public boolean isLowEnd() {
        // Among the presets, ULTRA_LOW and LOW meet all three conditions and MEDIUM does not.
        return renderDistance <= 4 && targetFps <= 30 && shadowQuality == 0;
    }

    /**
     * Check if this profile is suitable for high-end hardware.
     */
    public boolean isHighEnd() {
        // HIGH (12, 120, 2) and ULTRA meet every threshold; MEDIUM and the lower presets do not.
        return renderDistance >= 12 && targetFps >= 120 && shadowQuality >= 2;
    }
}
