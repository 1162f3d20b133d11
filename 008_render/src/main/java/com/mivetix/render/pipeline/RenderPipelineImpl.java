package com.mivetix.render.pipeline;

import com.mivetix.api.render.pipeline.RenderPipeline;
import com.mivetix.api.render.pipeline.RenderStage;
import com.mivetix.api.render.queue.RenderCommand;
import com.mivetix.render.batch.GpuBatcherImpl;
import com.mivetix.render.lighting.LightingEngineImpl;
import com.mivetix.render.particle.ParticleSystemImpl;
import com.mivetix.render.profiler.PerformanceProfiler;
import com.mivetix.render.queue.RenderQueueImpl;

/**
 * Central render pipeline that orchestrates all rendering stages.
 *
 * <p>The pipeline follows a strict sequential order:</p>
 * <ol>
 *   <li>CULLING - render queue sorting</li>
 *   <li>OPAQUE - opaque geometry</li>
 *   <li>TRANSPARENT - transparent geometry</li>
 *   <li>PARTICLES - particle system simulation and rendering</li>
 *   <li>ENTITIES - entity rendering</li>
 *   <li>UI - user interface overlay</li>
 *   <li>POST_PROCESS - post-processing effects (bloom, color grading)</li>
 * </ol>
 *
 * <p>Each stage is executed as a discrete submission phase. Shutting
 * the pipeline down ends any active frame and clears all subsystems.</p>
 */
public class RenderPipelineImpl implements RenderPipeline {

    /** Post-processing settings. */
    public record PostProcessSettings(
        float brightness,
        float contrast,
        float saturation,
        boolean bloom,
        float bloomThreshold
    ) {
        /**
         * The defaults are the neutral settings, so with bloom off applyPostProcessing returns
         * early.
         */
        public PostProcessSettings() {
            this(1.0f, 1.0f, 1.0f, false, 0.8f);
        }

        public PostProcessSettings withBrightness(float brightness) {
            return new PostProcessSettings(brightness, contrast,
                                            saturation, bloom, bloomThreshold);
        }

        public PostProcessSettings withContrast(float contrast) {
            return new PostProcessSettings(brightness, contrast,
                                            saturation, bloom, bloomThreshold);
        }

        public PostProcessSettings withSaturation(float saturation) {
            return new PostProcessSettings(brightness, contrast,
                                            saturation, bloom, bloomThreshold);
        }

        public PostProcessSettings withBloom(boolean bloom, float bloomThreshold) {
            return new PostProcessSettings(brightness, contrast,
                                            saturation, bloom, bloomThreshold);
        }
    }

    /* Render queue. */
    private final RenderQueueImpl renderQueue;

    /* GPU batcher. */
    private final GpuBatcherImpl batcher;

    /* Particle system. */
    private final ParticleSystemImpl particles;

    /* Lighting engine. */
    private final LightingEngineImpl lighting;

    /* Performance profiler. */
    private final PerformanceProfiler profiler;

    /* Post-processing settings. */
    private PostProcessSettings postSettings;

    /* Current pipeline stage. */
    private RenderStage currentStage;

    /* Number of draw calls submitted this frame. */
    private int drawCallCount;

    /* Delta time for particle updates. */
    private float currentDeltaTime;

    /* Whether the pipeline is currently in a frame. */
    private boolean frameActive;

    /**
     * Constructs a render pipeline with the given subsystems.
     *
     * @param renderQueue sorted render queue.
     * @param batcher    GPU batcher for draw call management.
     * @param particles  particle system.
     * @param lighting   dynamic lighting engine.
     * @param profiler   performance profiler.
     */
    public RenderPipelineImpl(RenderQueueImpl renderQueue,
                               GpuBatcherImpl batcher,
                               ParticleSystemImpl particles,
                               LightingEngineImpl lighting,
                               PerformanceProfiler profiler) {
        this.renderQueue = renderQueue;
        this.batcher = batcher;
        this.particles = particles;
        this.lighting = lighting;
        this.profiler = profiler;
        this.postSettings = new PostProcessSettings();
        // A new pipeline reports DONE and has no active frame until beginFrame runs.
        this.currentStage = RenderStage.DONE;
        this.drawCallCount = 0;
        this.frameActive = false;
    }

    public void setPostProcessSettings(PostProcessSettings settings) {
        this.postSettings = settings;
    }

    public PostProcessSettings getPostProcessSettings() {
        return postSettings;
    }

    @Override
    public void beginFrame(float deltaTime) {
        if (frameActive) {
            // Calling beginFrame during a frame closes the previous one first, which keeps the
            // profiler's frame push and pop balanced.
            endFrame();
        }

        this.frameActive = true;
        this.currentDeltaTime = deltaTime;
        this.drawCallCount = 0;
        this.currentStage = RenderStage.CULLING;

        /* Reset profiler for new frame. */
        profiler.beginFrame();
        // The frame scope is popped in endFrame. Each stage pushes and pops its own scope inside
        // it.
        profiler.push("frame");

        /* Clear render queue. */
        renderQueue.clear();
    }

    @Override
    public void submitCulling() {
        // Every submit method does nothing outside a frame.
        if (!frameActive) {
            return;
        }

        profiler.push("culling");
        currentStage = RenderStage.CULLING;

        /* Sort queue for optimal rendering order. */
        renderQueue.sort();

        profiler.pop();
        // Each stage sets currentStage to the next stage on exit, so currentStage names what
        // should run next.
        currentStage = RenderStage.OPAQUE;
    }

    @Override
    public void submitOpaque() {
        if (!frameActive) {
            return;
        }

        profiler.push("opaque");
        currentStage = RenderStage.OPAQUE;

        batcher.begin();
        for (RenderCommand cmd : renderQueue.opaqueCommands()) {
            /* One flush and draw call per command. */
            batcher.flush();
            // Opaque draw calls equal the number of opaque commands.
            drawCallCount++;
        }
        batcher.end();

        profiler.pop();
        currentStage = RenderStage.TRANSPARENT;
    }

    @Override
    public void submitTransparent() {
        if (!frameActive) {
            return;
        }

        profiler.push("transparent");
        currentStage = RenderStage.TRANSPARENT;

        batcher.begin();
        for (RenderCommand cmd : renderQueue.transparentCommands()) {
            batcher.flush();
            drawCallCount++;
        }
        batcher.end();

        profiler.pop();
        currentStage = RenderStage.PARTICLES;
    }

    @Override
    public void submitParticles() {
        if (!frameActive) {
            return;
        }

        profiler.push("particles");
        currentStage = RenderStage.PARTICLES;

        particles.update(currentDeltaTime);
        particles.render();
        // The count is read after update, so particles that expired this frame are not counted.
        drawCallCount += particles.getActiveCount();

        profiler.pop();
        currentStage = RenderStage.ENTITIES;
    }

    @Override
    public void submitEntities() {
        if (!frameActive) {
            return;
        }

        profiler.push("entities");
        currentStage = RenderStage.ENTITIES;

        /* Entities count as a single draw call. */
        drawCallCount++;

        profiler.pop();
        currentStage = RenderStage.UI;
    }

    @Override
    public void submitUi() {
        if (!frameActive) {
            return;
        }

        profiler.push("ui");
        currentStage = RenderStage.UI;

        batcher.begin();
        batcher.flush();
        batcher.end();

        profiler.pop();
        currentStage = RenderStage.POST_PROCESS;
    }

    @Override
    public void submitPostProcessing() {
        if (!frameActive) {
            return;
        }

        profiler.push("post_process");
        currentStage = RenderStage.POST_PROCESS;

        applyPostProcessing();
        drawCallCount++;

        profiler.pop();
        currentStage = RenderStage.DONE;
    }

    @Override
    public void endFrame() {
        if (!frameActive) {
            return;
        }

        // This pops the frame scope pushed in beginFrame.
        profiler.pop();  /* Pop "frame" profile. */
        profiler.endFrame();

        currentStage = RenderStage.DONE;
        frameActive = false;
    }

    @Override
    public void shutdown() {
        if (frameActive) {
            // Any open frame is ended first so profiler scopes are closed before subsystems are
            // cleared.
            endFrame();
        }

        /* Clear all subsystems. */
        renderQueue.clear();
        batcher.flush();
        particles.clear();
        lighting.clearLights();
    }

    @Override
    public RenderStage currentStage() {
        return currentStage;
    }

    @Override
    public int drawCallCount() {
        return drawCallCount;
    }

    /**
     * Applies post-processing effects to the rendered frame.
     * Computes the color grading matrix and counts an extra draw
     * call when bloom is enabled.
     */
    private void applyPostProcessing() {
        // Exact float equality is used against the neutral defaults. Any other value, however
        // close, runs grading.
        if (!postSettings.bloom
            && postSettings.brightness == 1.0f
            && postSettings.contrast == 1.0f
            && postSettings.saturation == 1.0f) {
            return;  /* No post-processing needed. */
        }

        /*
         * Color grading matrix:
         * 1. Brightness offset
         * 2. Contrast adjustment (pivot at 50% gray)
         * 3. Saturation (luminance-weighted)
         */
        computeColorGradingMatrix(
            postSettings.brightness,
            postSettings.contrast,
            postSettings.saturation
        );

        /* Bloom adds one draw call. */
        if (postSettings.bloom) {
            drawCallCount++;
        }
    }

    /**
     * Computes a 3x4 color grading matrix from brightness,
     * contrast, and saturation adjustments.
     *
     * @param brightness brightness offset (1.0 = no change).
     * @param contrast   contrast multiplier (1.0 = no change).
     * @param saturation saturation multiplier (1.0 = no change).
     * @return 3x4 matrix as flat array (row-major).
     */
    public static float[] computeColorGradingMatrix(float brightness,
                                                      float contrast,
                                                      float saturation) {
        float b = brightness;
        float c = contrast;
        float s = saturation;

        /* Contrast adjustment: ((color - 0.5) * c) + 0.5 */
        float t = (1.0f - c) / 2.0f;

        float[] matrix = new float[12];

        /* Saturation using luminance weights. */
        float sr = (1.0f - s) * 0.3086f;
        float sg = (1.0f - s) * 0.6094f;
        float sb = (1.0f - s) * 0.0820f;

        // With c = 1 and s = 1, the diagonal entries are 1 and the others are 0.
        matrix[0] = c * (sr + s);   matrix[1] = c * sg;     matrix[2] = c * sb;    matrix[3] = 0;
        matrix[4] = c * sr;         matrix[5] = c * (sg + s); matrix[6] = c * sb;  matrix[7] = 0;
        matrix[8] = c * sr;         matrix[9] = c * sg;     matrix[10] = c * (sb + s); matrix[11] = 0;

        /* Apply brightness and centering offset. */
        for (int i = 3; i < 12; i += 4) {
            // Subtracting 1 makes a brightness of 1.0 add nothing, while 1.2 adds 0.2 on top of t.
            matrix[i] += t + b - 1.0f;
        }

        return matrix;
    }
}
