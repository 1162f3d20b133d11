package com.mivetix.render.queue;

import com.mivetix.api.render.queue.RenderCommand;
import com.mivetix.api.render.queue.RenderQueue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Default implementation of {@link RenderQueue}.
 * <p>
 * Uses {@link TreeSet} for deterministic ordering, {@link ReadWriteLock} for
 * concurrent access, and pre-sorts commands on {@link #sort()} call.
 */
public class RenderQueueImpl implements RenderQueue {

    /**
     * Shared by every queue; incrementAndGet makes the first id 1.
     */
    private static final AtomicLong ID_GENERATOR = new AtomicLong(0);

    /**
     * The sets take commands as they arrive; the lists hold the snapshot built by sort() and are
     * what readers see.
     */
    private final TreeSet<RenderCommand> opaqueSet;
    private final TreeSet<RenderCommand> transparentSet;
    private final List<RenderCommand> opaqueList;
    private final List<RenderCommand> transparentList;
    private final ReadWriteLock lock;
    private boolean sorted;
    private int totalCommandCount;

    public RenderQueueImpl() {
        // Opaque: sort by RenderType (layer) first, then descending distance
        var opaqueComparator = (Comparator<RenderCommand>) (a, b) -> {
            if (a.renderType() != b.renderType()) {
                return Integer.compare(a.renderType().ordinal(), b.renderType().ordinal());
            }
            // Within same layer, sort descending by distance (far to near for opaque)
            var distCompare = Double.compare(b.distanceToCamera(), a.distanceToCamera());
            if (distCompare != 0) return distCompare;
            // Same layer + distance: sort by explicit layer number
            var layerCompare = Integer.compare(a.layer(), b.layer());
            if (layerCompare != 0) return layerCompare;
            // Finally by unique ID for determinism
            return Long.compare(a.id(), b.id());
        };

        // Transparent: sort by RenderType first, then descending distance
        var transparentComparator = (Comparator<RenderCommand>) (a, b) -> {
            if (a.renderType() != b.renderType()) {
                return Integer.compare(a.renderType().ordinal(), b.renderType().ordinal());
            }
            // Within same layer, sort descending by distance (far to near, for blending)
            var distCompare = Double.compare(b.distanceToCamera(), a.distanceToCamera());
            if (distCompare != 0) return distCompare;
            var layerCompare = Integer.compare(a.layer(), b.layer());
            if (layerCompare != 0) return layerCompare;
            return Long.compare(a.id(), b.id());
        };

        this.opaqueSet = new TreeSet<>(opaqueComparator);
        this.transparentSet = new TreeSet<>(transparentComparator);
        this.opaqueList = new ArrayList<>();
        this.transparentList = new ArrayList<>();
        this.lock = new ReentrantReadWriteLock();
        this.sorted = false;
        this.totalCommandCount = 0;
    }

    @Override
    public void enqueue(RenderCommand command) {
        // Null commands are ignored.
        if (command == null) return;
        lock.writeLock().lock();
        try {
            // Either the TRANSPARENT type or the translucent flag routes a command to the
            // far-to-near set.
            if (command.renderType() == RenderCommand.RenderType.TRANSPARENT
                    || command.translucent()) {
                // A TreeSet stores only one of two commands that compare equal, so a repeat is not
                // stored though totalCommandCount still rises.
                transparentSet.add(command);
            } else {
                opaqueSet.add(command);
            }
            sorted = false;
            totalCommandCount++;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void sort() {
        lock.writeLock().lock();
        try {
            // Convert TreeSet to List in sorted order
            opaqueList.clear();
            // Copying a set yields its comparator order.
            opaqueList.addAll(opaqueSet);
            transparentList.clear();
            transparentList.addAll(transparentSet);
            sorted = true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void clear() {
        lock.writeLock().lock();
        try {
            opaqueSet.clear();
            transparentSet.clear();
            opaqueList.clear();
            transparentList.clear();
            sorted = false;
            totalCommandCount = 0;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public List<RenderCommand> opaqueCommands() {
        lock.readLock().lock();
        try {
            // Lists change only in sort() and clear(), so commands enqueued after the last sort
            // are absent until sort() runs again; the copy is unmodifiable.
            return List.copyOf(opaqueList);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public List<RenderCommand> transparentCommands() {
        lock.readLock().lock();
        try {
            return List.copyOf(transparentList);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int commandCount() {
        lock.readLock().lock();
        try {
            return totalCommandCount;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean isSorted() {
        lock.readLock().lock();
        try {
            return sorted;
        } finally {
            lock.readLock().unlock();
        }
    }

    /** Generate a unique monotonically increasing ID. */
    public static long nextId() {
        return ID_GENERATOR.incrementAndGet();
    }
}
