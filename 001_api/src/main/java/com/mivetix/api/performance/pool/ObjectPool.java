package com.mivetix.api.performance.pool;

/**
 * Object pool for reducing GC pressure.
 *
 * @param <T> the object type to pool
 */
public interface ObjectPool<T> {
    /**
     * Acquire an object from the pool.
     *
     * @return a pooled object
     */
    T acquire();

    /**
     * Return an object to the pool.
     *
     * @param obj the object to return
     */
    void release(T obj);

    /**
     * Clear all pooled objects.
     */
    void clear();

    /**
     * Get the current pool size.
     */
    int getPoolSize();

    /**
     * Get the number of available objects.
     */
    int getAvailable();

    /**
     * Get the number of objects created.
     */
    int getCreated();

    /**
     * Set the maximum pool size.
     */
    void setMaxSize(int maxSize);
}
