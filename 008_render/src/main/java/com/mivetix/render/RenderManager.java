package com.mivetix.render;

import com.mivetix.api.render.pipeline.RenderPipeline;
import com.mivetix.api.render.pipeline.RenderStage;
import com.mivetix.render.batch.GpuBatcherImpl;
import com.mivetix.render.lighting.LightingEngineImpl;
import com.mivetix.render.particle.ParticleSystemImpl;
import com.mivetix.render.pipeline.RenderPipelineImpl;
import com.mivetix.render.profiler.PerformanceProfiler;
import com.mivetix.render.queue.RenderQueueImpl;
import com.mivetix.render.texture.TextureManagerImpl;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Central render manager — entry point for the entire rendering pipeline.
 *
 * <p>Coordinates frame timing, delegates to all subsystems (pipeline, queue, batcher,
 * particles, textures, lighting, profiler), and provides convenience methods
 * for common render operations.</p>
 *
 * <p>Usage:
 * <pre>{@code
 * RenderManager rm = new RenderManager();
 * rm.init();
 *
 * // Each frame:
 * rm.renderFullPipeline();
 *
 * // On shutdown:
 * rm.shutdown();
 * }</pre>
 */
public class RenderManager {

    /**
     * Size of the rolling window, so the reported FPS is averaged over at most the last 60 frames.
     */
    private static final int FPS_SAMPLE_COUNT = 60;

    private final RenderPipelineImpl pipeline;
    private final RenderQueueImpl queue;
    private final GpuBatcherImpl batcher;
    private final ParticleSystemImpl particles;
    private final TextureManagerImpl textures;
    private final LightingEngineImpl lighting;
    private final PerformanceProfiler profiler;

    /** Ring buffer of recent frame durations in nanoseconds. */
    private final long[] fpsSamples;
    /**
     * Counts every recorded frame and is not reset; the ring slot is this index modulo
     * FPS_SAMPLE_COUNT.
     */
    private int fpsSampleIndex;
    private long lastFrameTimeNanos;
    private double currentFps;

    /** Lifecycle state. */
    private final AtomicBoolean initialized;
    private final AtomicBoolean running;

    /** Current frame's delta time in seconds. */
    private float currentDeltaTime;

    /**
     * Create a new render manager with all subsystems created.
     */
    public RenderManager() {
        this.queue = new RenderQueueImpl();
        this.batcher = new GpuBatcherImpl();
        this.particles = new ParticleSystemImpl();
        this.textures = new TextureManagerImpl();
        this.lighting = new LightingEngineImpl();
        this.profiler = new PerformanceProfiler();
        this.pipeline = new RenderPipelineImpl(queue, batcher, particles, lighting, profiler);

        this.fpsSamples = new long[FPS_SAMPLE_COUNT];
        this.fpsSampleIndex = 0;
        // Starts the frame clock at construction, so the first beginFrame measures the time since
        // construction, including any wait before init.
        this.lastFrameTimeNanos = System.nanoTime();
        this.currentFps = 0.0;
        this.initialized = new AtomicBoolean(false);
        this.running = new AtomicBoolean(false);
        // getDeltaTime returns this value until the first beginFrame after init.
        this.currentDeltaTime = 0.016f; // start at ~60fps default
    }

    /**
     * Initialize the render manager and mark it as ready.
     * Must be called before the first {@link #beginFrame()}.
     * Idempotent — calling multiple times is safe.
     */
    public void init() {
        // getAndSet lets only the first caller run the setup below, even when several threads call
        // at once.
        if (initialized.getAndSet(true)) return;

        profiler.setEnabled(true);
        profiler.reset();
        running.set(true);
    }

    /**
     * Begin a new render frame.
     * Computes delta time, updates FPS tracking, and starts the pipeline frame.
     */
    public void beginFrame() {
        // Before init, and again after shutdown, frame calls do nothing and timing is not updated.
        if (!initialized.get()) return;

        long now = System.nanoTime();
        // nanoTime is only meaningful as a difference, so the previous stamp is kept and replaced
        // on every frame.
        long elapsedNanos = now - lastFrameTimeNanos;
        lastFrameTimeNanos = now;

        // Convert to seconds
        currentDeltaTime = elapsedNanos / 1_000_000_000.0f;
        // Clamp to prevent huge deltas after long pauses
        currentDeltaTime = Math.min(currentDeltaTime, 0.25f);

        // Rolling FPS average
        recordFrameTime(elapsedNanos);
        // The FPS sample records the unclamped elapsed time, so one 2 s pause lowers the average
        // until 60 newer frames push it out. The delta passed on is still capped at 0.25 s.
        computeRollingFps();

        pipeline.beginFrame(currentDeltaTime);
    }

    /**
     * End the current render frame by ending the pipeline frame.
     */
    public void endFrame() {
        if (!initialized.get()) return;
        pipeline.endFrame();
    }

    /**
     * Convenience method: render a full pipeline frame.
     * Internally calls beginFrame, all submitXxx stages, and endFrame.
     * Useful for hosting the render loop from a single call point.
     */
    public void renderFullPipeline() {
        // running is checked as well as initialized; both are true only between init and shutdown.
        if (!initialized.get() || !running.get()) return;

        beginFrame();

        // The stages are submitted in this fixed order, all between the pipeline's beginFrame and
        // endFrame.
        pipeline.submitCulling();
        pipeline.submitOpaque();
        pipeline.submitTransparent();
        pipeline.submitParticles();
        pipeline.submitEntities();
        pipeline.submitUi();
        pipeline.submitPostProcessing();

        endFrame();
    }

    /**
     * Shutdown the render manager and release all subsystem resources.
     * Idempotent — safe to call multiple times.
     */
    public void shutdown() {
        // Only the first shutdown after an init gets past here. A later init sets both flags
        // again.
        if (!initialized.getAndSet(false)) return;
        running.set(false);

        // The pipeline is shut down before the subsystems it was built with are cleared.
        pipeline.shutdown();
        textures.shutdown();
        batcher.flush();
        particles.clear();
        lighting.clearLights();
        profiler.reset();
    }

    /**
     * Get the render pipeline.
     *
     * @return the pipeline instance (never null)
     */
    public RenderPipeline getPipeline() {
        return pipeline;
    }

    /**
     * Get the render queue for command submission.
     *
     * @return the queue instance (never null)
     */
    public RenderQueueImpl getQueue() {
        return queue;
    }

    /**
     * Get the GPU batcher for direct drawing.
     *
     * @return the batcher instance (never null)
     */
    public GpuBatcherImpl getBatcher() {
        return batcher;
    }

    /**
     * Get the particle system.
     *
     * @return the particle system instance (never null)
     */
    public ParticleSystemImpl getParticles() {
        return particles;
    }

    /**
     * Get the texture manager.
     *
     * @return the texture manager instance (never null)
     */
    public TextureManagerImpl getTextures() {
        return textures;
    }

    /**
     * Get the lighting engine.
     *
     * @return the lighting engine instance (never null)
     */
    public LightingEngineImpl getLighting() {
        return lighting;
    }

    /**
     * Get the performance profiler.
     *
     * @return the profiler instance (never null)
     */
    public PerformanceProfiler getProfiler() {
        return profiler;
    }

    /**
     * Get the current rolling average FPS.
     *
     * @return frames per second
     */
    public double getFps() {
        return currentFps;
    }

    /**
     * Get the delta time for the current frame.
     *
     * @return delta time in seconds
     */
    public float getDeltaTime() {
        return currentDeltaTime;
    }

    /**
     * Check if the render manager is initialized.
     *
     * @return true if initialized
     */
    public boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Check if the render manager is running.
     *
     * @return true if running
     */
    public boolean isRunning() {
        return running.get();
    }

    /**
     * Get the current render stage.
     *
     * @return the RenderStage enum value
     */
    public RenderStage getCurrentStage() {
        return pipeline.currentStage();
    }

    /**
     * Get the total draw call count for the current frame.
     *
     * @return draw call count
     */
    public int getTotalDrawCalls() {
        return pipeline.drawCallCount();
    }

    /**
     * Get the performance report from the profiler.
     *
     * @return formatted performance report
     */
    public String getPerformanceReport() {
        return profiler.report();
    }

    // -----------------------------------------------------------------------
    // Internal — FPS tracking
    // -----------------------------------------------------------------------

    private void recordFrameTime(long nanos) {
        // Overwrites the oldest sample once 60 frames have been recorded.
        fpsSamples[fpsSampleIndex % FPS_SAMPLE_COUNT] = nanos;
        fpsSampleIndex++;
    }

    private void computeRollingFps() {
        // Before 60 frames, only the filled slots are averaged, so the empty zero slots do not
        // skew the result.
        int count = Math.min(fpsSampleIndex, FPS_SAMPLE_COUNT);
        if (count == 0) return;

        long totalNanos = 0;
        for (int i = 0; i < count; i++) {
            totalNanos += fpsSamples[i % FPS_SAMPLE_COUNT];
        }

        // Example: 60 samples totalling 1,000,000,000 ns give an average of about 16,666,667 ns,
        // which is 60 FPS.
        double avgFrameTimeNanos = (double) totalNanos / count;
        // If every sample is 0 ns, FPS is reported as 0 rather than dividing by zero.
        currentFps = avgFrameTimeNanos > 0 ? 1_000_000_000.0 / avgFrameTimeNanos : 0.0;
    }
}
