package com.mivetix.render.api;

import com.mivetix.api.render.RenderContext;

/**
 * Implementation of {@link RenderContext}.
 * Provides per-frame rendering information to render systems.
 */
public class RenderContextImpl implements RenderContext {

    private final int width;
    private final int height;
    private long frameTimeNs;
    private float deltaTime;
    private int frameCount;
    /**
     * Stays 0 until setPartialTick is called.
     */
    private float partialTick;

    public RenderContextImpl(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Called each frame to update timing information.
     *
     * @param frameTimeNs the frame time in nanoseconds
     */
    public void beginFrame(long frameTimeNs) {
        this.frameTimeNs = frameTimeNs;
        // The first frame has no previous timing and uses 0.016 s. After that the argument is
        // taken as the frame's duration, for example 33,000,000 ns gives 0.033 s. Unlike
        // RenderManager, this value is not clamped.
        this.deltaTime = frameCount > 0 ? (frameTimeNs / 1_000_000_000f) : 0.016f;
        this.frameCount++;
    }

    /**
     * Sets the partial tick used for interpolation.
     *
     * @param partialTick the fraction of the tick elapsed
     */
    public void setPartialTick(float partialTick) {
        this.partialTick = partialTick;
    }

    @Override
    public long frameTimeNs() {
        return frameTimeNs;
    }

    @Override
    public float deltaTime() {
        return deltaTime;
    }

    @Override
    public int frameCount() {
        return frameCount;
    }

    @Override
    public int width() {
        return width;
    }

    @Override
    public int height() {
        return height;
    }

    @Override
    public float partialTick() {
        return partialTick;
    }
}
