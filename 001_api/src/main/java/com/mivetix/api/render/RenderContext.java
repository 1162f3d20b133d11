package com.mivetix.api.render;

/**
 * Configuration and state for render operations.
 */
public interface RenderContext {

    /**
     * Returns the time of the current frame.
     *
     * @return Frame time in nanoseconds
     */
    long frameTimeNs();

    /**
     * Returns the delta time since the last frame.
     *
     * @return Delta time in seconds
     */
    float deltaTime();

    /**
     * Returns the current frame count.
     *
     * @return The frame number
     */
    int frameCount();

    /**
     * Returns the window width.
     *
     * @return Width in pixels
     */
    int width();

    /**
     * Returns the window height.
     *
     * @return Height in pixels
     */
    int height();

    /**
     * Returns the partial tick for interpolation.
     *
     * @return Partial tick value
     */
    float partialTick();
}
