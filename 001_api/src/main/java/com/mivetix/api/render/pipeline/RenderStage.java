package com.mivetix.api.render.pipeline;

/**
 * Render pipeline stages.
 */
public enum RenderStage {
    /** Culling stage */
    CULLING,
    /** Opaque geometry stage */
    OPAQUE,
    /** Transparent geometry stage */
    TRANSPARENT,
    /** Particle stage */
    PARTICLES,
    /** Entity rendering stage */
    ENTITIES,
    /** UI rendering stage */
    UI,
    /** Post-processing stage */
    POST_PROCESS,
    /** Frame complete */
    DONE
}
