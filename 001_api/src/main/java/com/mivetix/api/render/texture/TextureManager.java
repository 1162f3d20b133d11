package com.mivetix.api.render.texture;

import java.util.concurrent.CompletableFuture;

/**
 * Texture manager with streaming and memory management.
 *
 * <p>Features automatic LOD management, texture streaming,
 * and VRAM budget enforcement.
 */
public interface TextureManager {

    /**
     * Loads a texture from a file path.
     *
     * @param path The texture file path
     * @return The texture ID
     */
    int load(String path);

    /**
     * Loads a texture asynchronously.
     *
     * @param path The texture file path
     * @return A future that completes with the texture ID
     */
    CompletableFuture<Integer> loadAsync(String path);

    /**
     * Unloads a texture by ID.
     *
     * @param textureId The texture ID
     */
    void unload(int textureId);

    /**
     * Binds a texture for rendering.
     *
     * @param textureId The texture ID
     */
    void bind(int textureId);

    /**
     * Unbinds all textures.
     */
    void unbind();

    /**
     * Returns texture info.
     *
     * @param textureId The texture ID
     * @return The texture info, if found
     */
    TextureInfo get(int textureId);

    /**
     * Clears all cached textures.
     */
    void clear();

    /**
     * Returns the current memory usage.
     *
     * @return Memory usage in megabytes
     */
    double getMemoryUsageMb();

    /**
     * Returns the number of managed textures.
     *
     * @return Texture count
     */
    int getTextureCount();

    // ===== Types =====

    /**
     * Texture formats.
     */
    enum TextureFormat {
        /**
         * A 256×256 RGBA8 base level takes 256·256·4 = 262,144 bytes, while RGB8 at three bytes
         * per pixel would take 196,608.
         */
        RGBA8(4),
        RGB8(3),
        DEPTH(4),
        NORMAL(4);

        private final int bytesPerPixel;

        TextureFormat(int bytesPerPixel) {
            this.bytesPerPixel = bytesPerPixel;
        }

        /**
         * This is the per-pixel size for one level only. Extra mip levels add more bytes on top of
         * width·height·bytesPerPixel.
         */
        public int bytesPerPixel() {
            return bytesPerPixel;
        }
    }

    /**
     * Information about a managed texture.
     */
    record TextureInfo(
            int id,
            int width,
            int height,
            TextureFormat format,
            int mipLevels,
            long sizeBytes
    ) {}
}
