/*
 * Checks the render manager's frame flow, the queue's ordering of transparent commands, and the
 * batcher's merging of same-colour rectangles.
 */
package com.mivetix.render;

import com.mivetix.api.render.batch.GpuBatcher;
import com.mivetix.api.render.particle.ParticleSystem.Particle;
import com.mivetix.api.render.pipeline.RenderPipeline;
import com.mivetix.api.render.pipeline.RenderStage;
import com.mivetix.api.render.queue.RenderCommand;
import com.mivetix.api.render.queue.RenderCommand.RenderType;
import com.mivetix.render.queue.RenderQueueImpl;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RenderManagerTest {

    @Test
    void frameDrawsEachCommandParticleAndFixedStage() {
        RenderManager rm = new RenderManager();
        rm.init();
        for (int i = 0; i < 3; i++) {
            // Emits three particles into the manager's particle system before the frame begins, so
            // all three are drawn in the particle stage.
            rm.getParticles().emit(new Particle(0, 64, 0, 0, 0, 0, 5f, 1f, -1, "p", false, false));
        }
        rm.beginFrame();
        rm.getQueue().enqueue(command(RenderType.OPAQUE, false));
        rm.getQueue().enqueue(command(RenderType.OPAQUE, false));
        rm.getQueue().enqueue(command(RenderType.TRANSPARENT, true));
        // The stages are submitted in pipeline order, from culling through post-processing;
        // endFrame should then leave the stage at DONE.
        RenderPipeline p = rm.getPipeline();
        p.submitCulling();
        p.submitOpaque();
        p.submitTransparent();
        p.submitParticles();
        p.submitEntities();
        p.submitUi();
        p.submitPostProcessing();
        rm.endFrame();
        // 2 opaque + 1 transparent + 3 particles + entities + post-processing.
        assertEquals(8, rm.getTotalDrawCalls());
        assertEquals(RenderStage.DONE, rm.getCurrentStage());
        rm.shutdown();
    }

    @Test
    void transparentCommandsAreDrawnFarthestFirst() {
        RenderQueueImpl queue = new RenderQueueImpl();
        RenderCommand near = command(RenderType.TRANSPARENT, true, 4);
        RenderCommand far = command(RenderType.TRANSPARENT, true, 10);
        queue.enqueue(near);
        queue.enqueue(far);
        queue.sort();

        assertEquals(List.of(far, near), queue.transparentCommands());
        // A negative compareTo puts the farther command first, which matches the sorted list
        // above.
        assertTrue(far.compareTo(near) < 0);
    }

    @Test
    void rectsOfOneColourCoalesceIntoOneBatch() {
        GpuBatcher batcher = new RenderManager().getBatcher();
        batcher.begin();
        // Draws three 8 by 8 rectangles at x 0, 10 and 20, all with the same colour value.
        for (int i = 0; i < 3; i++) batcher.drawRect(i * 10, 0, 8, 8, 0xFFFFFFFF);
        batcher.end();

        assertEquals(1, batcher.batchCount());
    }

    private static RenderCommand command(RenderType type, boolean translucent) {
        // Uses a default distance of 8 when the test does not care about depth order.
        return command(type, translucent, 8);
    }

    private static RenderCommand command(RenderType type, boolean translucent, double distance) {
        // Each command gets a fresh id from nextId() and a 16-element array of zeros.
        return new RenderCommand(RenderQueueImpl.nextId(), type, distance, 0, "s", "t", 4, 6, new double[16], translucent);
    }
}
