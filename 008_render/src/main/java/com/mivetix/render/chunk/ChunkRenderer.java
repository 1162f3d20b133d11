/*
 * Stores chunk meshes keyed by a long chunk position, and keeps culling switches and a bounded
 * render distance beside them. rebuildMesh and removeMesh edit the mesh map, and clear empties it.
 * The rendered and total chunk counters are only read back here.
 */
package com.mivetix.render.chunk;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChunkRenderer {

    private static final Logger log = LoggerFactory.getLogger(ChunkRenderer.class);

    /**
     * Concurrent map, so meshes can be added and removed from several threads without outside
     * locking. It rejects null keys and values, so passing a null mesh throws.
     */
    private final Map<Long, ChunkMesh> meshes = new ConcurrentHashMap<>();
    private int renderedChunks;
    private int totalChunks;
    private boolean frustumCullingEnabled = true;
    private boolean occlusionCullingEnabled = true;
    private int renderDistance = 12;

    public void setRenderDistance(int chunks) {
        // Clamped to 2..32 chunks: 40 becomes 32, and 0 becomes 2.
        this.renderDistance = Math.max(2, Math.min(32, chunks));
    }

    public int renderDistance() { return renderDistance; }

    public void setFrustumCulling(boolean enabled) { frustumCullingEnabled = enabled; }
    public void setOcclusionCulling(boolean enabled) { occlusionCullingEnabled = enabled; }

    public void rebuildMesh(long chunkPos, ChunkMesh mesh) {
        // Replaces any mesh already stored for the same position.
        meshes.put(chunkPos, mesh);
    }

    public void removeMesh(long chunkPos) {
        meshes.remove(chunkPos);
    }

    public int renderedChunks() { return renderedChunks; }
    public int totalChunks() { return totalChunks; }

    public void clear() {
        meshes.clear();
    }

    /**
     * Immutable record of a mesh's vertex and index counts and whether it is translucent.
     */
    public static class ChunkMesh {
        private final int vertexCount;
        private final int indexCount;
        private final boolean translucent;

        public ChunkMesh(int vertices, int indices, boolean translucent) {
            this.vertexCount = vertices;
            this.indexCount = indices;
            this.translucent = translucent;
        }

        public int vertexCount() { return vertexCount; }
        public int indexCount() { return indexCount; }
        public boolean isTranslucent() { return translucent; }
    }
}
