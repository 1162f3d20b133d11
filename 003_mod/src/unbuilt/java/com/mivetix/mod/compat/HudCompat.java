/*
 * Attaches a HudRenderer to whichever Fabric client HUD API is present, finding both APIs by
 * reflection. The older callback event is tried first, then the element registry. The first
 * success ends the search, and if both fail only a warning is logged. Each path builds a dynamic
 * proxy for the API's interface whose handler forwards matching render calls to the renderer,
 * converting the graphics argument to GuiGraphics where needed.
 */
package com.mivetix.mod.compat;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.lang.reflect.Proxy;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

/**
 * In-game HUD registration compatible with both newer and older
 * Fabric HUD APIs.
 */
public final class HudCompat {
    private static final Logger log = LoggerFactory.getLogger(HudCompat.class);

    /** Render callback. Hero's overlay draws through the compat GUI graphics layer. */
    @FunctionalInterface
    public interface HudRenderer {
        void renderHud(GuiGraphics gui, DeltaTracker deltaTracker);
    }

    private HudCompat() {}

    /**
     * Register a HUD renderer.
     */
    public static void register(HudRenderer renderer) {
        if (renderer == null) return;
        // If the callback event exists, the registry is never tried, so the renderer is registered
        // through at most one API.
        if (tryHudRenderCallback(renderer)) return;
        if (tryHudElementRegistry(renderer)) return;
        log.warn("No Fabric HUD API found; Hero overlay will not render");
    }

    /** Older API: HudRenderCallback.EVENT.register(callback). */
    private static boolean tryHudRenderCallback(HudRenderer r) {
        try {
            // Any reflective failure here, such as an absent class, a missing field or method, or
            // an invocation error, is swallowed and returns false, letting register fall through
            // to the next API.
            Class<?> cb = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback");
            Object event = cb.getField("EVENT").get(null);
            // Every call on the proxy reaches this handler, and calls with another name or
            // argument count do nothing and return null.
            Object proxy = Proxy.newProxyInstance(cb.getClassLoader(), new Class<?>[]{cb}, (p, m, args) -> {
                if (m.getName().equals("onHudRender") && args != null && args.length == 2) {
                    Object graphics = args[0];
                    // Only a GuiGraphics first argument is rendered on this path
                    if (graphics instanceof GuiGraphics g) {
                        r.renderHud(g, (DeltaTracker) args[1]);
                    }
                }
                return null;
            });
            // The register method is looked up with an Object parameter, matching a generic
            // register method after erasure.
            cb.getField("EVENT").getType().getMethod("register", Object.class).invoke(event, proxy);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Newer API: HudElementRegistry.addLast(Identifier, HudElement). */
    private static boolean tryHudElementRegistry(HudRenderer r) {
        try {
            Class<?> registry = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry");
            Class<?> element = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement");
            Class<?> identifier = Class.forName("net.minecraft.resources.Identifier");

            // The overlay is registered under the id mivetix:overlay.
            Object id = identifier.getMethod("fromNamespaceAndPath", String.class, String.class)
                    .invoke(null, "mivetix", "overlay");

            // Either method name with two arguments is forwarded. A null or unconvertible first
            // argument skips that frame.
            Object proxy = Proxy.newProxyInstance(element.getClassLoader(), new Class<?>[]{element}, (p, m, args) -> {
                String name = m.getName();
                // Handle extractRenderState or render taking (GuiGraphics-like, DeltaTracker).
                if (args != null && args.length == 2 && (name.equals("extractRenderState") || name.equals("render"))) {
                    if (args[0] != null) {
                        GuiGraphics gui = asGuiGraphics(args[0]);
                        if (gui != null) r.renderHud(gui, (DeltaTracker) args[1]);
                    }
                }
                return null;
            });

            registry.getMethod("addLast", identifier, element).invoke(null, id, proxy);
            return true;
        } catch (Throwable t) {
            log.warn("HudElementRegistry registration failed", t);
            return false;
        }
    }

    /**
     * The newer HudElement path passes a GuiGraphicsExtractor rather than
     * a GuiGraphics.
     */
    private static GuiGraphics asGuiGraphics(Object g) {
        // A GuiGraphics passes through unchanged. Anything else is wrapped using GuiGraphics's
        // constructor that takes a GuiGraphicsExtractor, found reflectively, and null is returned
        // when that constructor is absent or rejects the argument.
        if (g instanceof GuiGraphics gg) return gg;
        try {
            Class<?> extractor = Class.forName("net.minecraft.client.gui.GuiGraphicsExtractor");
            return (GuiGraphics) GuiGraphics.class.getConstructor(extractor).newInstance(g);
        } catch (Throwable t) {
            log.warn("Could not wrap {} in GuiGraphics shim", g.getClass().getName(), t);
            return null;
        }
    }
}
