package com.mivetix.api.render.queue;

/**
 * A render command to be executed by the GPU.
 */
public record RenderCommand(
        long id,
        RenderType renderType,
        double distanceToCamera,
        int layer,
        String shader,
        String textureId,
        int vertexCount,
        int indexCount,
        double[] modelMatrix,
        boolean translucent
) implements Comparable<RenderCommand> {

    /**
     * Render type for ordering.
     */
    public enum RenderType {
        OPAQUE,
        TRANSPARENT,
        PARTICLE,
        UI,
        LINE
    }

    @Override
    public int compareTo(RenderCommand other) {
        // Opaque objects sorted by descending distance
        if (renderType == RenderType.OPAQUE && other.renderType == RenderType.OPAQUE) {
            // Arguments are swapped to give descending order, so an opaque command at 10.0 sorts
            // before one at 4.0. Equal distances compare as 0, with no layer or id tiebreak.
            return Double.compare(other.distanceToCamera, this.distanceToCamera);
        }

        // Transparent objects sorted by descending distance
        if (renderType == RenderType.TRANSPARENT && other.renderType == RenderType.TRANSPARENT) {
            // Descending order: a command at 10.0 comes before one at 4.0, and equal distances
            // return 0.
            return Double.compare(other.distanceToCamera, this.distanceToCamera);
        }

        // Particles sorted by ascending distance
        if (renderType == RenderType.PARTICLE && other.renderType == RenderType.PARTICLE) {
            return Double.compare(this.distanceToCamera, other.distanceToCamera);
        }

        // Different types - render opaque first, then transparent, then particles
        if (renderType != other.renderType) {
            // Order follows declaration: OPAQUE, TRANSPARENT, PARTICLE, UI, LINE. Reordering the
            // RenderType constants reorders drawing.
            return Integer.compare(renderType.ordinal(), other.renderType.ordinal());
        }

        // Same type - sort by layer
        if (layer != other.layer) {
            // Lower layers sort first. Only UI and LINE pairs reach this check, because the other
            // types return earlier.
            return Integer.compare(layer, other.layer);
        }

        // Same layer - sort by ID
        return Long.compare(id, other.id);
    }
}
