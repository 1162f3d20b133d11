/*
 * Maps entity classes to render callbacks. getDispatcher looks up the exact class first. If that
 * fails, it falls back to any registered supertype or interface of the requested class. The range
 * and culling settings are stored with bounds and read back through accessors. clear drops only
 * the registered dispatchers.
 */
package com.mivetix.render.entity;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityRenderer {

    private static final Logger log = LoggerFactory.getLogger(EntityRenderer.class);

    private final Map<Class<?>, EntityRenderDispatcher<?>> dispatchers = new ConcurrentHashMap<>();
    private int renderedEntities;
    private int totalEntities;
    private int entityRenderDistance = 64;
    private boolean entityCullingEnabled = true;

    public interface EntityRenderDispatcher<T> {
        void render(T entity, float x, float y, float z, float yaw, float pitch);
    }

    public <T> void register(Class<T> entityClass, EntityRenderDispatcher<T> dispatcher) {
        // A later registration for the same class replaces the earlier one.
        dispatchers.put(entityClass, dispatcher);
    }

    @SuppressWarnings("unchecked")
    public <T> EntityRenderDispatcher<T> getDispatcher(Class<T> entityClass) {
        EntityRenderDispatcher<?> dispatcher = dispatchers.get(entityClass);
        if (dispatcher == null) {
            for (Map.Entry<Class<?>, EntityRenderDispatcher<?>> entry : dispatchers.entrySet()) {
                if (entry.getKey().isAssignableFrom(entityClass)) {
                    return (EntityRenderDispatcher<T>) entry.getValue();
                }
            }
        }
        return (EntityRenderDispatcher<T>) dispatcher;
    }

    public void setEntityRenderDistance(int distance) {
        // Lower bound only: 3 becomes 8, and large values pass through unchanged.
        this.entityRenderDistance = Math.max(8, distance);
    }

    public void setEntityCulling(boolean enabled) {
        this.entityCullingEnabled = enabled;
    }

    public int renderedEntities() { return renderedEntities; }
    public int totalEntities() { return totalEntities; }
    public boolean isEntityCullingEnabled() { return entityCullingEnabled; }
    public int entityRenderDistance() { return entityRenderDistance; }

    public void clear() {
        // Distance and culling settings are kept.
        dispatchers.clear();
    }
}
