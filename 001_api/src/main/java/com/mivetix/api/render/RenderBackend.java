package com.mivetix.api.render;

/**
 * Render backend types.
 */
public enum RenderBackend {
    /** OpenGL 3.0 (compatibility) */
    OPENGL_30("OpenGL 3.0"),
    /** OpenGL 3.3 Core */
    OPENGL_33("OpenGL 3.3"),
    /** OpenGL 4.6 Core */
    OPENGL_46("OpenGL 4.6"),
    /** Vulkan */
    VULKAN("Vulkan"),
    /** DirectX 11 */
    DIRECTX_11("DirectX 11"),
    /** DirectX 12 */
    DIRECTX_12("DirectX 12"),
    /** Software renderer (fallback) */
    SOFTWARE("Software");

    private final String displayName;

    /**
     * The display name is only a label. Code that stores or looks up a backend should use name()
     * or the constant itself.
     */
    RenderBackend(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
