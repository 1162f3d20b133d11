package com.mivetix.render.shader;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages shader creation, lookup, binding, and disposal.
 * <p>
 * The active shader is tracked so that binding it again is skipped.
 */
public class ShaderManager {

    private static final Logger log = LoggerFactory.getLogger(ShaderManager.class);
    private final Map<String, Shader> shaders = new ConcurrentHashMap<>();
    private volatile Shader activeShader;

    /**
     * Create and register a shader from vertex and fragment source.
     *
     * @param name           unique shader name
     * @param vertexSource   vertex shader GLSL source
     * @param fragmentSource fragment shader GLSL source
     * @return the registered shader
     */
    public Shader create(String name, String vertexSource, String fragmentSource) {
        var shader = new Shader(name, vertexSource, fragmentSource);
        // Replaces any shader with the same name without disposing it; a null name throws from
        // ConcurrentHashMap.
        shaders.put(name, shader);
        return shader;
    }

    /** Register an existing shader under its name. */
    public void register(Shader shader) {
        shaders.put(shader.name(), shader);
    }

    /** Get a shader by name, or empty if not found. */
    public Optional<Shader> get(String name) {
        return Optional.ofNullable(shaders.get(name));
    }

    /** Get a shader or throw. */
    public Shader require(String name) {
        return get(name).orElseThrow(() -> new IllegalStateException("Shader not found: " + name));
    }

    /** Bind a shader for rendering. */
    public void bind(Shader shader) {
        // Identity check: binding the active shader again skips unbind and bind.
        if (activeShader == shader) return;
        if (activeShader != null) {
            activeShader.unbind();
        }
        // Passing null unbinds the current shader and leaves none active.
        activeShader = shader;
        if (shader != null) {
            shader.bind();
        }
    }

    /** Unbind the currently active shader. */
    public void unbind() {
        if (activeShader != null) {
            activeShader.unbind();
            activeShader = null;
        }
    }

    /** Get the currently active shader. */
    public Shader activeShader() {
        return activeShader;
    }

    /** Dispose every registered shader's program state and log the count. */
    public void reloadAll() {
        // Only disposes; programs are not rebuilt here, and activeShader stays set.
        shaders.values().forEach(s -> s.dispose());
        log.info("Reloaded {} shaders", shaders.size());
    }

    /** Dispose all shader resources. */
    public void dispose() {
        // The active shader is cleared without its unbind() being called.
        shaders.values().forEach(Shader::dispose);
        shaders.clear();
        activeShader = null;
    }
}
