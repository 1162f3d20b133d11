package com.mivetix.api.render.pipeline;

/**
 * Configurable render pipeline with modular stages.
 *
 * <p>The render pipeline organizes rendering into discrete stages,
 * each responsible for a specific rendering aspect.
 *
 * <p>Stages:
 * <ol>
 *   <li>Geometry Culling</li>
 *   <li>Opaque geometry</li>
 *   <li>Transparent geometry</li>
 *   <li>Particle systems</li>
 *   <li>Entity rendering</li>
 *   <li>UI overlays</li>
 *   <li>Post-processing</li>
 * </ol>
 */
public interface RenderPipeline {

    /**
     * Begins a new frame and clears all previous state.
     *
     * @param deltaTime Time since last frame
     */
    void beginFrame(float deltaTime);

    /**
     * Executes the culling stage.
     */
    void submitCulling();

    /**
     * Executes the opaque geometry stage.
     */
    void submitOpaque();

    /**
     * Executes the transparent geometry stage.
     */
    void submitTransparent();

    /**
     * Executes the particle stage.
     */
    void submitParticles();

    /**
     * Executes the entity rendering stage.
     */
    void submitEntities();

    /**
     * Executes the UI stage.
     */
    void submitUi();

    /**
     * Executes the post-processing stage.
     */
    void submitPostProcessing();

    /**
     * Ends the current frame and prepares for next frame.
     */
    void endFrame();

    /**
     * Shuts down the pipeline and releases resources.
     */
    void shutdown();

    /**
     * Returns the current render stage.
     *
     * @return The current stage
     */
    RenderStage currentStage();

    /**
     * Returns the total draw calls for this frame.
     *
     * @return The draw call count
     */
    int drawCallCount();
}
