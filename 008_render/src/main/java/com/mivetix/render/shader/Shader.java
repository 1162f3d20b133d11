package com.mivetix.render.shader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shader wrapper that holds a program's sources, GL program ID
 * and cached uniform locations.
 *
 * @see ShaderManager
 */
public class Shader {

    private final String name;
    private final String vertexSource;
    private final String fragmentSource;
    /**
     * ConcurrentHashMap rejects a null uniform name.
     */
    private final Map<String, Integer> uniforms = new ConcurrentHashMap<>();
    /**
     * -1 means no program; isCompiled follows it.
     */
    private int programId = -1;
    private boolean compiled;

    public Shader(String name, String vertexSource, String fragmentSource) {
        this.name = name;
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    public String name() { return name; }
    public int programId() { return programId; }
    public boolean isCompiled() { return compiled; }

    /** Set the GL program ID; -1 marks the shader as not compiled. */
    public void setProgramId(int id) {
        // Any value other than -1, 0 included, counts as compiled.
        this.programId = id;
        this.compiled = id != -1;
    }

    /** Cache a uniform location. */
    public void addUniform(String name, int location) {
        uniforms.put(name, location);
    }

    /** Get a cached uniform location, or null if not found. */
    public Integer getUniform(String name) {
        // Boxed so a missing name can return null; unboxing it without a check throws.
        return uniforms.get(name);
    }

    /** Bind this shader for rendering. Does nothing here. */
    public void bind() {
    }

    /** Unbind this shader. Does nothing here. */
    public void unbind() {
    }

    /** Reset the program ID and drop cached uniform locations. */
    public void dispose() {
        // Name and sources stay, so the shader can take a new program id later.
        this.programId = -1;
        this.compiled = false;
        this.uniforms.clear();
    }
}
