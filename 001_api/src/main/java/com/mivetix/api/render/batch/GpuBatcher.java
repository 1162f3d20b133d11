package com.mivetix.api.render.batch;

/**
 * Advanced GPU batch rendering with automatic batching.
 *
 * <p>Automatically groups draw calls by shader, texture, and render state
 * to minimize state changes and maximize GPU utilization.
 *
 * <p>Features:
 * <ul>
 *   <li>Automatic texture batching</li>
 *   <li>Instanced rendering when applicable</li>
 *   <li>Buffer reuse for per-frame data</li>
 *   <li>Draw call sorting by state priority</li>
 * </ul>
 */
public interface GpuBatcher {

    /**
     * Begins a new batch frame.
     */
    void begin();

    /**
     * Ends the batch frame and submits all batched draw calls.
     */
    void end();

    /**
     * Flushes the current batch immediately without ending the frame.
     */
    void flush();

    /**
     * Adds a filled rectangle to the current batch.
     *
     * @param x      X position
     * @param y      Y position
     * @param width  Width
     * @param height Height
     * @param color  Fill color
     */
    void drawRect(int x, int y, int width, int height, int color);

    /**
     * Adds a text string to the current batch.
     *
     * @param text The text to render
     * @param x    X position
     * @param y    Y position
     * @param color Text color
     */
    void drawText(String text, int x, int y, int color);

    /**
     * Adds a textured quad to the current batch.
     *
     * @param x         X position
     * @param y         Y position
     * @param width     Width
     * @param height    Height
     * @param u0        Texture U start
     * @param v0        Texture V start
     * @param u1        Texture U end
     * @param v1        Texture V end
     * @param textureId Texture ID
     */
    void drawTexture(int x, int y, int width, int height,
                     float u0, float v0, float u1, float v1, int textureId);

    /**
     * Returns the current batch count.
     *
     * @return Number of batches
     */
    int batchCount();

    /**
     * Returns the total vertex count for this frame.
     *
     * @return Vertex count
     */
    int vertexCount();

    /**
     * Returns whether instanced rendering is enabled.
     *
     * @return {@code true} if instanced rendering is active
     */
    boolean supportsInstancing();

    /**
     * Sets the batch size limit.
     *
     * @param maxVertices Maximum vertices per batch
     */
    void setMaxBatchSize(int maxVertices);
}
