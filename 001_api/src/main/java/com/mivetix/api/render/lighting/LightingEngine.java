package com.mivetix.api.render.lighting;

/**
 * Professional lighting engine for the render system.
 *
 * <p>Provides view-dependent lighting with shadow support and
 * dynamic light management.
 */
public interface LightingEngine {

    /**
     * Adds a light source to the scene.
     *
     * @param light The light to add
     */
    void addLight(Light light);

    /**
     * Removes a light source from the scene.
     *
     * @param lightId The light ID
     */
    void removeLight(long lightId);

    /**
     * Clears all lights.
     */
    void clearLights();

    /**
     * Returns the ambient light color.
     *
     * @return The ambient light components (r, g, b) [0, 1]
     */
    float[] getAmbient();

    /**
     * Sets the ambient light level.
     *
     * @param r Red [0, 1]
     * @param g Green [0, 1]
     * @param b Blue [0, 1]
     */
    void setAmbient(float r, float g, float b);

    /**
     * Returns the shadow quality level.
     *
     * @return Shadow quality [0-4]
     */
    int getShadowQuality();

    /**
     * Sets the shadow quality.
     *
     * @param quality Shadow quality [0-4]
     */
    void setShadowQuality(int quality);

    /**
     * Returns the current light count.
     *
     * @return Number of active lights
     */
    int getLightCount();

    /**
     * Updates the lighting system (called per frame).
     *
     * @param deltaTime Time since last frame
     */
    void tick(float deltaTime);

    /**
     * Returns whether shadows are enabled.
     *
     * @return {@code true} if shadows are active
     */
    boolean isShadowsEnabled();

    /**
     * Returns the primary directional light (skylight).
     *
     * @return The primary directional light
     */
    Light getDirectionalLight();

    /**
     * Sets the skylight parameters.
     *
     * @param r Sky color red
     * @param g Sky color green
     * @param b Sky color blue
     * @param intensity Light intensity
     * @param angle     Sun elevation angle [0, 90]
     */
    void setSkyLight(float r, float g, float b, float intensity, float angle);

    // ===== Types =====

    /**
     * Light source types.
     */
    enum LightType {
        /**
         * The declaration order fixes ordinal(). Any code that stores or compares ordinals depends
         * on it, so add new types after the existing ones rather than between them.
         */
        DIRECTIONAL,
        POINT,
        SPOT,
        AMBIENT
    }

    /**
     * A light source.
     */
    record Light(
            long id,
            LightType type,
            double x, double y, double z,
            float r, float g, float b,
            float intensity,
            float radius,
            boolean castShadows
    ) {}
}
