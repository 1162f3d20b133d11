package com.mivetix.render.batch;

import com.mivetix.api.render.batch.GpuBatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Batched GPU draw implementation.
 *
 * <p>Collects rectangles, text, and textures into batched command lists
 * and sorts them by state to reduce the effective number of batches.</p>
 */
public class GpuBatcherImpl implements GpuBatcher {

    /**
     * Default vertex limit before an automatic flush; setMaxBatchSize accepts values only within
     * 256..1,048,576.
     */
    private static final int DEFAULT_MAX_BATCH_VERTICES = 65536;
    private static final int RECT_VERTEX_COUNT = 4;
    private static final int TEXT_VERTEX_COUNT = 4;
    private static final int MAX_TEXTURE_SLOTS = 8;

    /** Pending draw commands per type. */
    private final List<RectCommand> rectCommands = new ArrayList<>();
    private final List<TextCommand> textCommands = new ArrayList<>();
    private final List<TextureCommand> textureCommands = new ArrayList<>();

    private int maxBatchSize = DEFAULT_MAX_BATCH_VERTICES;
    private int currentVertexCount = 0;
    /** Vertices since the last flush; the batch limit is checked against this. */
    private int batchVertexCount = 0;
    private int batchCount = 0;
    /**
     * Draw calls made outside begin/end are ignored.
     */
    private boolean active = false;

    /** Texture slot tracking for texture coalescing. */
    private int[] textureSlots = new int[MAX_TEXTURE_SLOTS];
    /**
     * Only the first textureSlotCount entries are searched, so entries beyond that count are never
     * read.
     */
    private int textureSlotCount = 0;

    /**
     * Represents a queued rectangle draw.
     */
    private record RectCommand(int x, int y, int w, int h, int color, int layer) {}

    /**
     * Represents a queued text draw.
     */
    private record TextCommand(String text, int x, int y, int color, int layer) {}

    /**
     * Represents a queued texture draw.
     */
    private record TextureCommand(int x, int y, int w, int h, float u0, float v0,
                                  float u1, float v1, int textureId, int layer) {}

    public GpuBatcherImpl() {
    }

    @Override
    public void begin() {
        active = true;
        rectCommands.clear();
        textCommands.clear();
        textureCommands.clear();
        currentVertexCount = 0;
        batchVertexCount = 0;
        batchCount = 0;
        // -1 marks an unused slot; begin also discards all commands left from the previous frame.
        Arrays.fill(textureSlots, -1);
        textureSlotCount = 0;
    }

    @Override
    public void end() {
        if (!active) return;
        flushAll();
        active = false;
    }

    @Override
    public void flush() {
        // An empty or inactive flush does not count a batch.
        if (!active || (rectCommands.isEmpty() && textCommands.isEmpty() && textureCommands.isEmpty())) {
            return;
        }
        // Each pending command counts as a batch before the flush helpers run, because coalescing
        // then subtracts the ones it merges.
        batchCount += rectCommands.size() + textCommands.size() + textureCommands.size();
        flushRects();
        flushTexts();
        flushTextures();
        batchVertexCount = 0;
    }

    @Override
    public void drawRect(int x, int y, int w, int h, int color) {
        if (!active) return;

        int vCount = RECT_VERTEX_COUNT;
        // The limit is exclusive. With a limit of 65536, 65532 + 4 reaches it and flushes first.
        if (batchVertexCount + vCount >= maxBatchSize) {
            flush();
        }

        // layer stores the batch index at submission time, so commands from different flushes
        // never coalesce together.
        rectCommands.add(new RectCommand(x, y, w, h, color, batchCount));
        currentVertexCount += vCount;
        batchVertexCount += vCount;
    }

    @Override
    public void drawText(String text, int x, int y, int color) {
        if (!active || text == null || text.isEmpty()) return;

        // Estimate glyph count
        int estimatedGlyphs = text.length() * 4;
        int vCount = estimatedGlyphs * TEXT_VERTEX_COUNT;
        if (batchVertexCount + vCount >= maxBatchSize) {
            flush();
        }

        textCommands.add(new TextCommand(text, x, y, color, batchCount));
        currentVertexCount += vCount;
        batchVertexCount += vCount;
    }

    @Override
    public void drawTexture(int x, int y, int w, int h, float u0, float v0,
                            float u1, float v1, int textureId) {
        if (!active) return;

        int vCount = RECT_VERTEX_COUNT;
        if (batchVertexCount + vCount >= maxBatchSize) {
            flush();
        }

        // Find or assign texture slot
        findOrAddTextureSlot(textureId);

        textureCommands.add(new TextureCommand(x, y, w, h, u0, v0, u1, v1, textureId, batchCount));
        currentVertexCount += vCount;
        batchVertexCount += vCount;
    }

    @Override
    public int batchCount() {
        return batchCount;
    }

    @Override
    public int vertexCount() {
        return currentVertexCount;
    }

    @Override
    public boolean supportsInstancing() {
        return true;
    }

    // --- Internal flush methods ---

    /**
     * Internal flush — flushes all pending types, counting one batch
     * per pending command before coalescing merges them.
     */
    private void flushAll() {
        // Unlike flush, this does not check active; end calls it only while active.
        batchCount += rectCommands.size() + textCommands.size() + textureCommands.size();
        flushRects();
        flushTexts();
        flushTextures();
    }

    /**
     * Flush and sort rect commands by color (state coalescing).
     */
    private void flushRects() {
        // Sorting by color, then layer, makes equal commands adjacent so coalescing can find them.
        if (rectCommands.isEmpty()) return;

        // Sort by color for state coalescing
        rectCommands.sort(Comparator.comparingInt((RectCommand r) -> r.color)
            .thenComparingInt(r -> r.layer));

        // Coalesce adjacent commands with identical state
        coalesceRectBatches();
        rectCommands.clear();
    }

    /**
     * Flush text commands.
     */
    private void flushTexts() {
        if (textCommands.isEmpty()) return;

        // Text commands are dropped without sorting or coalescing.
        textCommands.clear();
    }

    /**
     * Flush texture commands — sorts by texture ID to minimize rebinds.
     */
    private void flushTextures() {
        if (textureCommands.isEmpty()) return;

        textureCommands.sort(Comparator.comparingInt((TextureCommand t) -> t.textureId)
            .thenComparingInt(t -> t.layer));

        coalesceTextureBatches();
        textureCommands.clear();
    }

    /**
     * Coalesce rect batches — merge adjacent commands with same color/state
     * to reduce the effective batch count.
     */
    private void coalesceRectBatches() {
        // Each adjacent pair with equal color and layer lowers batchCount by one. Three matching
        // rects lower it by 2.
        if (rectCommands.size() <= 1) return;

        int coalesced = 0;
        for (int i = 1; i < rectCommands.size(); i++) {
            RectCommand prev = rectCommands.get(i - 1);
            RectCommand curr = rectCommands.get(i);
            // Merge if same color and same layer (adjacent re-draws)
            if (prev.color == curr.color && prev.layer == curr.layer) {
                coalesced++;
            }
        }
        if (coalesced > 0) {
            batchCount -= coalesced;
            // Never lets batchCount go below zero.
            if (batchCount < 0) {
                batchCount = 0;
            }
        }
    }

    /**
     * Coalesce texture batches — merge adjacent commands with same texture/layer
     * to reduce the effective batch count.
     */
    private void coalesceTextureBatches() {
        if (textureCommands.size() <= 1) return;

        int coalesced = 0;
        for (int i = 1; i < textureCommands.size(); i++) {
            TextureCommand prev = textureCommands.get(i - 1);
            TextureCommand curr = textureCommands.get(i);
            if (prev.textureId == curr.textureId && prev.layer == curr.layer) {
                coalesced++;
            }
        }
        if (coalesced > 0) {
            batchCount -= coalesced;
            if (batchCount < 0) {
                batchCount = 0;
            }
        }
    }

    /**
     * Find an available texture slot for the given texture ID,
     * or allocate a new one. If all slots are full, flush and reset.
     */
    private int findOrAddTextureSlot(int textureId) {
        for (int i = 0; i < textureSlotCount; i++) {
            if (textureSlots[i] == textureId) {
                return i;
            }
        }

        // When all 8 slots are full, the pending commands are flushed and the slots are cleared
        // before the new texture is assigned.
        if (textureSlotCount >= MAX_TEXTURE_SLOTS) {
            // No free slots — flush current batch and reset
            flush();
            Arrays.fill(textureSlots, -1);
            textureSlotCount = 0;
        }

        textureSlots[textureSlotCount] = textureId;
        // Returns the newly assigned index, then advances the count.
        return textureSlotCount++;
    }

    // --- Query methods ---

    /**
     * Get a copy of the pending rectangle commands.
     */
    public List<RectCommand> getPendingRectCommands() {
        // Returns an unmodifiable snapshot; later draws do not change it.
        return List.copyOf(rectCommands);
    }

    /**
     * Get a copy of the pending text commands.
     */
    public List<TextCommand> getPendingTextCommands() {
        return List.copyOf(textCommands);
    }

    /**
     * Get a copy of the pending texture commands.
     */
    public List<TextureCommand> getPendingTextureCommands() {
        return List.copyOf(textureCommands);
    }

    /**
     * Set the maximum batch size (number of vertices before auto-flush).
     *
     * @param maxVertices number of vertices per batch
     */
    public void setMaxBatchSize(int maxVertices) {
        // Values outside the range are ignored and the previous limit is kept.
        if (maxVertices >= 256 && maxVertices <= 1_048_576) {
            this.maxBatchSize = maxVertices;
        }
    }

    /**
     * Get the maximum batch size.
     */
    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    /**
     * Get the texture slot count in the current batch.
     */
    public int getTextureSlotCount() {
        return textureSlotCount;
    }

    /**
     * Get the max texture slots supported.
     */
    public int getMaxTextureSlots() {
        return MAX_TEXTURE_SLOTS;
    }
}
