package com.mivetix.mod.compat;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.lang.reflect.Proxy;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Registers the MiveTix overlay as a Fabric HUD layer. The HUD API is resolved
 * reflectively at runtime, trying {@code HudRenderCallback} first and
 * {@code HudElementRegistry} second.
 */
public final class HudCompat {

    private static final Logger log = LoggerFactory.getLogger(HudCompat.class);

    @FunctionalInterface
    public interface HudRenderer {
        void renderHud(GuiGraphics g, DeltaTracker d);
    }

    private HudCompat() {}

    /** Attach {@code renderer} to whatever HUD hook exists. Never throws. */
    public static void register(HudRenderer renderer) {
        if (renderer == null) return;
        // HudRenderCallback is tried first, and the chain stops at the first success, so the
        // renderer is registered on at most one hook.
        if (tryHudRenderCallback(renderer)) return;
        if (tryHudElementRegistry(renderer)) return;
        log.warn("No Fabric HUD API found; Hero overlay will not render");
    }

    // ---- net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback ----
    private static boolean tryHudRenderCallback(HudRenderer renderer) {
        try {
            // Catching Throwable also covers linkage errors when the class is missing or
            // incompatible. Any failure on this path stays silent and falls through to
            // HudElementRegistry.
            Class<?> cb = Class.forName(
                    "net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback");
            Object event = cb.getField("EVENT").get(null);
            Object proxy = Proxy.newProxyInstance(cb.getClassLoader(),
                    new Class<?>[]{cb}, (p, m, args) -> {
                        // The proxy receives every interface call, including Object methods. Only
                        // a two-argument onHudRender with a GuiGraphics first argument reaches the
                        // renderer, and any other call gets null.
                        if (m.getName().equals("onHudRender") && args != null
                                && args.length == 2 && args[0] instanceof GuiGraphics gui) {
                            renderer.renderHud(gui, (DeltaTracker) args[1]);
                        }
                        return null;
                    });

            try {
                // Look up register by the callback type first. If that signature is erased to
                // Object, retry with Object.
                event.getClass().getMethod("register", cb).invoke(event, proxy);
            } catch (NoSuchMethodException erased) {
                event.getClass().getMethod("register", Object.class).invoke(event, proxy);
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // ---- net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry ----
    // Each registered element is a proxy of the HudElement interface. The graphics
    // argument it receives is wrapped into a GuiGraphics when needed, so the same
    // renderer runs on both paths.
    private static boolean tryHudElementRegistry(HudRenderer renderer) {
        try {
            Class<?> registry = Class.forName(
                    "net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry");
            Class<?> element = Class.forName(
                    "net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement");
            // The overlay is registered under the id mivetix:overlay.
            Class<?> identifier = Class.forName("net.minecraft.resources.Identifier");
            Object id = identifier
                    .getMethod("fromNamespaceAndPath", String.class, String.class)
                    .invoke(null, "mivetix", "overlay");

            // Match either a two-argument extractRenderState or render call and
            // route the graphics argument through the GuiGraphics shim.
            Object proxy = Proxy.newProxyInstance(element.getClassLoader(),
                    new Class<?>[]{element}, (p, m, args) -> {
                        String name = m.getName();
                        if ((name.equals("extractRenderState") || name.equals("render"))
                                && args != null && args.length == 2 && args[0] != null) {
                            GuiGraphics gui = asGuiGraphics(args[0]);
                            // If wrapping fails, the renderer is skipped for that call, and the
                            // failure is logged again on each call.
                            if (gui != null) renderer.renderHud(gui, (DeltaTracker) args[1]);
                        }
                        return null;
                    });

            registry.getMethod("addLast", identifier, element).invoke(null, id, proxy);
            return true;
        } catch (Throwable t) { // NoClassDefFoundError too - fall through
            log.warn("HudElementRegistry registration failed", t);
            return false;
        }
    }

    /**
     * Returns {@code g} itself when it is a {@link GuiGraphics}; otherwise builds a
     * {@code GuiGraphics} wrapping it through a constructor taking a
     * {@code GuiGraphicsExtractor}. Null when that wrapping is not possible.
     */
    private static GuiGraphics asGuiGraphics(Object g) {
        if (g instanceof GuiGraphics gui) return gui;
        try {
            Class<?> extractor = Class.forName("net.minecraft.client.gui.GuiGraphicsExtractor");
            // Any failure here, including a missing GuiGraphicsExtractor class, yields null rather
            // than throwing.
            return GuiGraphics.class.getConstructor(extractor).newInstance(g);
        } catch (Throwable t) {
            log.warn("Could not wrap {} in GuiGraphics shim", g.getClass().getName(), t);
            return null;
        }
    }
}
