/*
 * Keeps a registry of textures keyed both by integer id and by path, with each texture's size
 * taken from path heuristics rather than file data, and a recency deque that drives eviction. load
 * returns the existing id for a known path. Otherwise it evicts one entry once 32 are held,
 * records the new entry in all three maps and the deque, adds its bytes to the running total, then
 * trims by count and byte budget. loadAsync runs load on a two-thread daemon pool, and shutdown
 * stops that pool before clearing all shared state, so it belongs last.
 */
package com.mivetix.render.texture;

import com.mivetix.api.render.texture.TextureManager;

import java.util.Deque;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implementacja Texture Manager
 * Wirtualne tekstury, cache LRU, async loading
 */
public class TextureManagerImpl implements TextureManager {

    /**
     * load evicts one entry once this many are held, before it adds another, so for serial calls
     * the count stays at or below 32.
     */
    private static final int MAX_VIRTUAL_SLOTS = 32;
    private static final int MAX_CACHE_SIZE = 256;
    private static final int MAX_SIZE_BYTES = 64 * 1024 * 1024; // 64 MiB

    private final Map<Integer, TextureInfo> textures = new ConcurrentHashMap<>();
    private final Map<String, Integer> pathToId = new ConcurrentHashMap<>();
    private final Map<Integer, String> idToPath = new ConcurrentHashMap<>();
    /**
     * The front holds the most recently used id, and eviction polls from the back.
     */
    private final Deque<Integer> lruCache = new ConcurrentLinkedDeque<>();

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final ExecutorService asyncExecutor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "texture-loader");
        t.setDaemon(true);
        return t;
    });

    /**
     * -1 means nothing is bound.
     */
    private int currentBound = -1;
    private volatile long totalMemoryBytes = 0;

    @Override
    public int load(String path) {
        if (path == null || path.isBlank()) return -1;

        // Check cache
        Integer existing = pathToId.get(path);
        // A repeated path returns the same id and refreshes its recency without adding its bytes
        // again.
        if (existing != null) {
            touchCache(existing);
            return existing;
        }

        // Create virtual texture
        int id = nextId.getAndIncrement();

        // Evict if needed
        if (textures.size() >= MAX_VIRTUAL_SLOTS) {
            // The id is taken before eviction, so an evicted id is not handed out again.
            evictOne();
        }

        // Mock texture info
        TextureInfo info = resolveTextureInfo(id, path);
        textures.put(id, info);
        pathToId.put(path, id);
        idToPath.put(id, path);
        lruCache.offerFirst(id);
        // The lock is needed because += on a volatile long is a read followed by a write, not one
        // atomic step.
        synchronized (this) { totalMemoryBytes += info.sizeBytes(); }
        manageCache();

        return id;
    }

    @Override
    public CompletableFuture<Integer> loadAsync(String path) {
        if (path == null || path.isBlank()) return CompletableFuture.completedFuture(-1);

        Integer existing = pathToId.get(path);
        if (existing != null) {
            touchCache(existing);
            return CompletableFuture.completedFuture(existing);
        }

        // Only uncached paths reach the pool, and the future completes with load's id.
        return CompletableFuture.supplyAsync(() -> load(path), asyncExecutor);
    }

    @Override
    public void unload(int id) {
        TextureInfo info = textures.remove(id);
        if (info != null) {
            String path = idToPath.remove(id);
            if (path != null) pathToId.remove(path);
            lruCache.remove(id);
            synchronized (this) { totalMemoryBytes -= info.sizeBytes(); }
            // Unloading the bound texture also clears the binding.
            if (currentBound == id) currentBound = -1;
        }
    }

    @Override
    public void bind(int id) {
        // An unknown id is ignored and the previous binding stays.
        if (textures.containsKey(id)) {
            currentBound = id;
            touchCache(id);
        }
    }

    @Override
    public void unbind() {
        currentBound = -1;
    }

    @Override
    public TextureInfo get(int id) {
        TextureInfo info = textures.get(id);
        if (info != null) touchCache(id);
        return info;
    }

    @Override
    public void clear() {
        textures.clear();
        pathToId.clear();
        idToPath.clear();
        lruCache.clear();
        currentBound = -1;
        synchronized (this) { totalMemoryBytes = 0; }
    }

    @Override
    public double getMemoryUsageMb() {
        // For example, 1048576 bytes gives 1.0.
        return totalMemoryBytes / (1024.0 * 1024.0);
    }

    @Override
    public int getTextureCount() {
        return textures.size();
    }

    public int getCurrentBound() {
        return currentBound;
    }

    public long getTotalMemoryBytes() {
        return totalMemoryBytes;
    }

    public int getMaxVirtualSlots() {
        return MAX_VIRTUAL_SLOTS;
    }

    public void shutdown() {
        asyncExecutor.shutdown();
        try {
            // Waits at most 2 seconds for queued loads, then clears whether or not they finished.
            asyncExecutor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        clear();
    }

    /**
     * Resolve texture info from path (mock implementation)
     */
    private TextureInfo resolveTextureInfo(int id, String path) {
        // Mock heuristics based on filename
        int width = 256, height = 256;
        TextureFormat format = TextureFormat.RGBA8;
        int mipLevels = calculateMipLevels(width, height);
        long sizeBytes = calculateSizeBytes(width, height, format, mipLevels);

        // The first size computed above assumes 256x256 RGBA8 and is replaced here. A path such as
        // "wall_normal" gets NORMAL at 256x256, while "scene_depth" gets DEPTH at 1024x1024. A
        // path that matches both checks gets NORMAL.
        String lowerPath = path.toLowerCase();
        if (lowerPath.contains("normal") || lowerPath.endsWith("_n")) {
            format = TextureFormat.NORMAL;
        } else if (lowerPath.contains("depth") || lowerPath.endsWith("_d")) {
            format = TextureFormat.DEPTH;
            width = height = 1024;
        }

        mipLevels = calculateMipLevels(width, height);
        sizeBytes = calculateSizeBytes(width, height, format, mipLevels);

        return new TextureInfo(id, width, height, format, mipLevels, sizeBytes);
    }

    private int calculateMipLevels(int width, int height) {
        int maxDim = Math.max(width, height);
        // For example, a largest side of 256 gives 8 + 1 = 9 levels, and 1024 gives 11.
        return (int) (Math.log(maxDim) / Math.log(2)) + 1;
    }

    private long calculateSizeBytes(int width, int height, TextureFormat format, int mipLevels) {
        long total = 0;
        int w = width, h = height;
        // Each level halves both sides, with a floor of 1. For 256x256 at 9 levels the pixels are
        // 65536 + 16384 + … + 1 = 87381, multiplied by the format's bytes per pixel.
        for (int i = 0; i < mipLevels; i++) {
            total += (long) w * h * format.bytesPerPixel();
            w = Math.max(1, w / 2);
            h = Math.max(1, h / 2);
        }
        return total;
    }

    private void touchCache(int id) {
        // Removing before re-adding keeps one deque entry per id. The removal scans the deque.
        lruCache.remove(id);
        lruCache.offerFirst(id);
    }

    private void manageCache() {
        // Unloads least recently used entries until both limits hold, and stops early if the deque
        // is empty.
        while (textures.size() > MAX_CACHE_SIZE || totalMemoryBytes > MAX_SIZE_BYTES) {
            Integer toEvict = lruCache.pollLast();
            if (toEvict == null) break;
            unload(toEvict);
        }
    }

    private void evictOne() {
        // Does nothing when the deque is empty.
        Integer toEvict = lruCache.pollLast();
        if (toEvict != null) unload(toEvict);
    }
}
