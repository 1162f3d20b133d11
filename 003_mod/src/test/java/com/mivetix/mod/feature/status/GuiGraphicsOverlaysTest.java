/*
 * Renders PotionStatusOverlay and WaypointRenderer into a GuiGraphics backed by a
 * GuiGraphicsExtractor, then searches the text it recorded. Each test builds a new Minecraft over
 * its own temp folder. Each feature is switched on only around the render call and off again in
 * finally, because those flags and the waypoint list are static and outlive the test.
 */
package com.mivetix.mod.feature.status;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.waypoints.WaypointManager;
import com.mivetix.mod.feature.waypoints.WaypointRenderer;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The two 006 overlays that HeroOverlay passes its GuiGraphics to, drawn on the stand-in game. */
class GuiGraphicsOverlaysTest {

    @TempDir
    Path gameDir;

    /**
     * Matches a substring of any recorded draw that carries text; draws with null text are
     * skipped.
     */
    private static boolean drew(GuiGraphicsExtractor frame, String part) {
        return frame.drawn().stream().anyMatch(d -> d.text() != null && d.text().contains(part));
    }

    @Test
    void potionOverlayListsActiveEffects() {
        Minecraft mc = new Minecraft(gameDir.toFile(), 854, 480);
        // The effect is added to the player before the frame is drawn, so the overlay finds it
        // among the active effects.
        mc.player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 1230, 1, false, false, false));
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor(854, 480);
        PotionStatusOverlay.setEnabled(true);
        try {
            PotionStatusOverlay.render(new GuiGraphics(frame), 10, 20);
        } finally {
            PotionStatusOverlay.setEnabled(false);
        }
        assertTrue(drew(frame, "Effects:"), frame.drawn().toString());
        // Amplifier 1 prints as II; 1230 ticks are 61 s.
        assertTrue(drew(frame, "Night Vision II"), frame.drawn().toString());
        assertTrue(drew(frame, "01:01"), frame.drawn().toString());
    }

    @Test
    void waypointRendererLabelsWaypointsOfThePlayersDimension() {
        Minecraft mc = new Minecraft(gameDir.toFile(), 854, 480);
        // The waypoint takes the player's own dimension key, read through McCompat, so it belongs
        // to the dimension the renderer draws.
        String dim = McCompat.resourceKeyString(mc.player.level().dimension());
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor(854, 480);
        // The name is also the key that removeWaypoint uses in finally.
        WaypointManager.addWaypoint("test-base", 3, 4, 0, dim, 0xFFFFFFFF);
        WaypointManager.setEnabled(true);
        try {
            WaypointRenderer.renderHUD(new GuiGraphics(frame), 10, 20);
        } finally {
            WaypointManager.setEnabled(false);
            WaypointManager.removeWaypoint("test-base");
        }
        assertTrue(drew(frame, "test-base"), frame.drawn().toString());
    }
}
