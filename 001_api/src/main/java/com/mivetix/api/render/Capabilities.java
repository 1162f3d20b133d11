package com.mivetix.api.render;

/**
 * Render system capabilities.
 */
public record Capabilities(
        /** Maximum texture size */
        int maxTextureSize,
        /** Maximum number of render targets */
        int maxDrawBuffers,
        /** Maximum vertex attributes */
        int maxVertexAttributes,
        /** Maximum uniform buffer bindings */
        int maxUniformBufferBindings,
        /** Supports shaders */
        boolean shaders,
        /** Supports compute shaders */
        boolean computeShaders,
        /** Supports instanced rendering */
        boolean instancedRendering,
        /** Supports multi-draw indirect */
        boolean multiDrawIndirect,
        /** Supports anisotropic filtering */
        boolean anisotropicFiltering,
        /** Maximum anisotropy level */
        float maxAnisotropy,
        /** Maximum multi-sample anti-aliasing samples */
        int maxSamples,
        /** Supports texture arrays */
        boolean textureArrays,
        /** Supports buffer storage */
        boolean bufferStorage,
        /** Supports persistent mapping */
        boolean persistentMapping,
        /** Supports swap control */
        boolean swapControl,
        /** Renderer name */
        String renderer,
        /** Renderer vendor */
        String vendor,
        /** Renderer version */
        String version
) {

    public boolean isGpuDedicated() {
        // Case-sensitive substring match on the vendor string. A null vendor yields false rather
        // than throwing, and any vendor string without one of these three substrings also yields
        // false.
        return vendor != null && (vendor.contains("NVIDIA") || vendor.contains("AMD") || vendor.contains("Intel"));
    }
}
