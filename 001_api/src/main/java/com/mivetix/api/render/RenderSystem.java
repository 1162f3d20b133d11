package com.mivetix.api.render;

/**
 * Core render system interface.
 *
 * <p>Abstracts the underlying rendering engine (Vulkan, OpenGL, DirectX)
 * behind a unified API.
 */
public interface RenderSystem {

    /**
     * Returns the render system name.
     *
     * @return The render system identifier
     */
    String name();

    /**
     * Returns the render system's backend type.
     *
     * @return The backend type
     */
    RenderBackend backend();

    /**
     * Initializes the render system.
     *
     * @param context The render context with configuration
     */
    void init(RenderContext context);

    /**
     * Begins a new frame.
     *
     * @param context The frame context
     */
    void beginFrame(RenderContext context);

    /**
     * Ends the current frame and submits all draw calls.
     *
     * @param context The frame context
     */
    void endFrame(RenderContext context);

    /**
     * Shuts down the render system and releases all resources.
     */
    void shutdown();

    /**
     * Returns whether the render system is initialized.
     *
     * @return {@code true} if initialized and ready for use
     */
    boolean isInitialized();

    /**
     * Returns the current render system capabilities.
     *
     * @return The capabilities
     */
    Capabilities capabilities();
}
