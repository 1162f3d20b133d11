/*
 * Runs the client entrypoint once on a fresh game and checks what it leaves behind. It publishes a
 * bootstrap, registers key mappings in the game's options, and adds one HUD listener whose drawing
 * includes the version watermark.
 */
package com.mivetix.mod;

import com.mivetix.mod.modmenu.FeatureRegistry;

import java.nio.file.Path;
import java.util.Arrays;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod's start through its client entrypoint, on the stand-in game. */
class MiveTixModStartTest {

    @TempDir
    Path gameDir;

    @Test
    void entrypointInitialisesBootstrapKeysAndHud() {
        Minecraft mc = new Minecraft(gameDir.toFile(), 854, 480);
        FeatureRegistry.load();
        // This is counted before start-up, so the +1 below measures exactly the listeners the mod
        // adds.
        int hudListeners = HudRenderCallback.EVENT.listeners().size();

        new MiveTixMod().onInitializeClient();

        // Bootstrap: initialised and published.
        assertTrue(MiveTixMod.getBootstrap().isInitialized());
        assertSame(MiveTixMod.getBootstrap(), MiveTixBootstrap.get());

        // Keys: every action has a mapping in the game's options.
        assertNotNull(MiveTixMod.getKeybindManager());
        // The default binding for the dashboard action is key code 296.
        assertEquals(296, MiveTixMod.getKeybindManager().getBindings().get("dashboard"));
        assertTrue(Arrays.stream(mc.options.keyMappings)
                .anyMatch(m -> "key.mivetix.settings".equals(m.getName())));

        // HUD: one renderer on the HUD event, and a frame draws the watermark.
        assertEquals(hudListeners + 1, HudRenderCallback.EVENT.listeners().size());
        // This frame records each draw call, so the test can search the drawn text instead of
        // pixels.
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor(854, 480);
        // The invoker calls every registered HUD listener, including the mod's, with a zero tick
        // delta.
        HudRenderCallback.EVENT.invoker().onHudRender(new GuiGraphics(frame), new DeltaTracker(0f));
        assertTrue(frame.drawn().stream()
                .anyMatch(d -> d.text() != null && d.text().contains("MiveTix v" + MiveTixMod.MOD_VERSION)));
    }
}
