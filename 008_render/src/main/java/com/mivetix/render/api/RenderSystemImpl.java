/*
 * Implements the render system lifecycle around a volatile initialized flag. init fills in the
 * capabilities once and logs them, and shutdown clears the flag so that a later init detects and
 * logs them again. The per-frame hooks do nothing. Before the first init, capabilities() returns
 * null.
 */
package com.mivetix.render.api;

import com.mivetix.api.render.Capabilities;
import com.mivetix.api.render.RenderBackend;
import com.mivetix.api.render.RenderContext;
import com.mivetix.api.render.RenderSystem;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

/**
 * Implementation of the {@link RenderSystem} interface.
 * Manages the lifecycle of the render subsystem and tracks capabilities.
 */
public class RenderSystemImpl implements RenderSystem {

    private static final Logger log = LoggerFactory.getLogger(RenderSystemImpl.class);

    private final String name;
    private final RenderBackend backend;
    private volatile boolean initialized;
    private Capabilities capabilities;

    public RenderSystemImpl(String name, RenderBackend backend) {
        this.name = name;
        this.backend = backend;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public RenderBackend backend() {
        return backend;
    }

    @Override
    public void init(RenderContext context) {
        // Repeated init calls return here, so capabilities are built and logged only once per
        // init/shutdown cycle.
        if (initialized) {
            return;
        }
        // Capabilities are assigned before the volatile flag is written, so any thread that reads
        // initialized as true also sees the assigned capabilities.
        this.capabilities = detectCapabilities();
        this.initialized = true;
        log.info("Render system initialized: {} (backend: {})", name, backend.displayName());
        log.info("Renderer: {} | Vendor: {} | Version: {}",
                capabilities.renderer(), capabilities.vendor(), capabilities.version());
    }

    @Override
    public void beginFrame(RenderContext context) {
        // Hook: per-frame setup; no-op here
    }

    @Override
    public void endFrame(RenderContext context) {
        // Hook: per-frame teardown; no-op here
    }

    @Override
    public void shutdown() {
        // Capabilities are left in place here, so they stay readable after shutdown until the next
        // init replaces them.
        this.initialized = false;
        log.info("Render system shutdown: {}", name);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public Capabilities capabilities() {
        return capabilities;
    }

    /**
     * Returns fixed capabilities for the software renderer.
     */
    private Capabilities detectCapabilities() {
        // Returns a fixed set of values on every call; neither the backend nor the context passed
        // to init is consulted.
        return new Capabilities(
            16384,
            8,
            16,
            72,
            true,
            false,
            true,
            false,
            true,
            16.0f,
            4,
            true,
            false,
            false,
            false,
            "Hero Software Renderer",
            "Hero Client",
            "1.0"
        );
    }
}
