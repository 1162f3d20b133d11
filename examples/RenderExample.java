/*
 * Exercises the render module end to end. Each frame runs beginFrame, then queueing, then every
 * pipeline submit, then endFrame. The particle burst is emitted once before the loop, so its count
 * can be watched falling across the frames.
 */
import com.mivetix.api.render.particle.ParticleSystem.Particle;
import com.mivetix.api.render.pipeline.RenderPipeline;
import com.mivetix.api.render.queue.RenderCommand;
import com.mivetix.api.render.queue.RenderCommand.RenderType;
import com.mivetix.render.RenderManager;
import com.mivetix.render.particle.ParticleSystemImpl.Distribution;
import com.mivetix.render.queue.RenderQueueImpl;

/**
 * Drives a RenderManager through 40 frames of about 16 ms: each frame queues three opaque and one
 * transparent command and runs every pipeline stage, while a burst of half-second particles dies
 * out. Prints the draw calls of every tenth frame, then the profiler's report.
 */
public class RenderExample {

    public static void main(String[] args) throws InterruptedException {
        RenderManager rm = new RenderManager();
        rm.init();
        Particle spark = new Particle(0, 64, 0, 0, 2, 0, 0.5f, 0.1f, 0xFFFFAA00, "spark", true, true);
        // Fifty copies of the one spark template are emitted together, once, before frame 1.
        rm.getParticles().emitBurst(Distribution.SPHERE, spark, 50, 1.0, 0, 0);

        // 40 frames with a 16 ms sleep each take at least 640 ms, longer than the half-second
        // particle life given in the class comment.
        for (int frame = 1; frame <= 40; frame++) {
            rm.beginFrame(); // clears the queue, so commands are queued after it
            for (int i = 0; i < 3; i++) {
                // Opaque commands at distances 10, 11 and 12; the transparent one below, at
                // distance 4, is nearer than all of them.
                rm.getQueue().enqueue(command(RenderType.OPAQUE, 10 + i, false));
            }
            rm.getQueue().enqueue(command(RenderType.TRANSPARENT, 4, true));
            RenderPipeline p = rm.getPipeline();
            // Every stage is submitted each frame in pipeline order, culling first and
            // post-processing last, before endFrame closes the frame.
            p.submitCulling();
            p.submitOpaque();
            p.submitTransparent();
            p.submitParticles();
            p.submitEntities();
            p.submitUi();
            p.submitPostProcessing();
            rm.endFrame();
            // Prints only on frames 10, 20, 30 and 40.
            if (frame % 10 == 0) {
                System.out.printf("frame %d: %d draw calls (%d particles), stage %s, %.0f fps%n", frame,
                        rm.getTotalDrawCalls(), rm.getParticles().getActiveCount(), rm.getCurrentStage(), rm.getFps());
            }
            // The sleep gives each frame real elapsed time, so the fps figure and the particle
            // ages have something to measure.
            Thread.sleep(16);
        }
        System.out.print(rm.getPerformanceReport());
        rm.shutdown();
    }

    /**
     * Wraps RenderCommand's positional constructor: each command gets a new id from
     * RenderQueueImpl.nextId(), fixed resource names and counts, and a zero-filled array of 16
     * doubles.
     */
    private static RenderCommand command(RenderType type, double distance, boolean translucent) {
        return new RenderCommand(RenderQueueImpl.nextId(), type, distance, 0, "terrain", "blocks",
                24, 36, new double[16], translucent);
    }
}
