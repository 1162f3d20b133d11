package com.mivetix.api.render.queue;

import java.util.List;

/**
 * Render queue for deferred rendering.
 *
 * <p>Organizes render commands for optimal GPU utilization and
 * supports dynamic batching of similar render operations.
 */
public interface RenderQueue {

    /**
     * Enqueues a render command.
     *
     * @param command The render command
     */
    void enqueue(RenderCommand command);

    /**
     * Sorts the queue for optimal rendering.
     */
    void sort();

    /**
     * Clears all pending render commands.
     */
    void clear();

    /**
     * Returns all opaque objects (rendered first).
     *
     * @return List of opaque render commands
     */
    List<RenderCommand> opaqueCommands();

    /**
     * Returns all transparent objects (rendered second).
     *
     * @return List of transparent render commands
     */
    List<RenderCommand> transparentCommands();

    /**
     * Returns the total command count.
     *
     * @return Number of pending commands
     */
    int commandCount();

    /**
     * Returns whether the queue is sorted.
     *
     * @return {@code true} if sorted
     */
    boolean isSorted();
}
