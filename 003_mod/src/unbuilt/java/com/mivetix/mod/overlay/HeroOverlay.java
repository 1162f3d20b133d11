/*
 * Draws the in-game HUD for each frame: a column of feature on/off labels, each widget placed at
 * coordinates and visibility from HudElementManager, stacked notification toasts, and a footer.
 * renderHud first marks the frame start in PerformanceDashboard, then stops early if the overlay
 * is hidden, the bootstrap is not initialized, there is no player, or HudElementManager is not yet
 * available. Most widgets draw inside safeRender, so one that throws is logged and the rest still
 * draw, and the crosshair and freelook draws ignore HudElementManager visibility. The rest of the
 * body is also wrapped, so an Exception elsewhere is logged instead of propagating. visible,
 * changed through setVisible, is the only mutable state.
 */
package com.mivetix.mod.overlay;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.MinecraftFPS;
import com.mivetix.mod.feature.accessibility.AccessibilityBridge;
import com.mivetix.mod.feature.crosshair.CrosshairManager;
import com.mivetix.mod.feature.freelook.FreelookFeature;
import com.mivetix.mod.feature.freelook.FreelookOverlay;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.feature.hudinfo.CompassOverlay;
import com.mivetix.mod.feature.hudinfo.CoordOverlay;
import com.mivetix.mod.feature.keystrokes.KeystrokesOverlay;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.perfstats.PerformanceDashboard;
import com.mivetix.mod.feature.perfstats.PerformanceStatsOverlay;
import com.mivetix.mod.feature.status.ArmorStatusOverlay;
import com.mivetix.mod.feature.status.BiomeOverlay;
import com.mivetix.mod.feature.status.DamageIndicatorOverlay;
import com.mivetix.mod.feature.status.DirectionIndicatorOverlay;
import com.mivetix.mod.feature.status.PotionStatusOverlay;
import com.mivetix.mod.feature.status.SpeedIndicatorOverlay;
import com.mivetix.mod.feature.status.SprintIndicatorOverlay;
import com.mivetix.mod.feature.status.TimeOverlay;
import com.mivetix.mod.feature.waypoints.WaypointManager;
import com.mivetix.mod.feature.waypoints.WaypointRenderer;
import com.mivetix.mod.feature.zoom.ZoomFeature;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class HeroOverlay {

    private static final Logger log = LoggerFactory.getLogger(HeroOverlay.class);
    private final MiveTixBootstrap bootstrap;
    /**
     * Starts true; while false, renderHud only records the frame start and draws nothing.
     */
    private boolean visible = true;

    public HeroOverlay(MiveTixBootstrap bootstrap) {
        this.bootstrap = bootstrap;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    public boolean isVisible() {
        return visible;
    }

    public void renderHud(GuiGraphics gui, DeltaTracker delta) {
        // Called before the visibility check, so the dashboard counts every frame even while the
        // overlay is hidden or the bootstrap is not ready.
        PerformanceDashboard.get().beginFrame();
        if (!visible || !bootstrap.isInitialized()) return;

        try {
        // Published before the player check, so the FPS value updates even when no player exists.
        MinecraftFPS.set(Minecraft.getInstance().getFps());

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        Font font = mc.font;
        int w = gui.guiWidth();
        int h = gui.guiHeight();

        bootstrap.player();
        HudElementManager hud = HudElementManager.get();
        if (hud == null) return; // not yet initialized
        // Pushed every frame before any getX or getY call, so widget positions follow window
        // resizes.
        hud.updateScreenSize(w, h);

        // Right-side toggle list
        int trX = w - 100;
        int trY = 4;
        // The list starts 10 pixels below trY, and each drawToggle call returns y + 10, so the 17
        // rows have tops from 14 to 174 at x = w - 100.
        int fy = trY + 10;
        DrawStringCompat.draw(gui, font, Component.literal("\u00a76Active Features"), 4, 40, 0);
        fy = drawToggle(gui, font, "Freelook", FreelookFeature.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Zoom", ZoomFeature.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Fullbright", FullbrightFeature.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Keystrokes", KeystrokesOverlay.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Armor", ArmorStatusOverlay.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Potions", PotionStatusOverlay.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Sprint", SprintIndicatorOverlay.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Damage", DamageIndicatorOverlay.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Speed", SpeedIndicatorOverlay.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Direction", DirectionIndicatorOverlay.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Time", TimeOverlay.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Biome", BiomeOverlay.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Coords", CoordOverlay.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Compass", CompassOverlay.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Perf Stats", PerformanceStatsOverlay.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Crosshair", CrosshairManager.isEnabled(), trX, fy);
        fy = drawToggle(gui, font, "Waypoints", WaypointManager.isEnabled(), trX, fy);

        // FPS
        safeRender("FpsDisplay", () -> {
            if (!hud.isVisible("fps")) return;
            int fps = mc.getFps();
            // Three tiers by frame rate: 60 or more takes the first code, 30 to 59 the second, and
            // below 30 the third, so 45 FPS gets the middle one.
            String fpsColor = fps >= 60 ? "\u00a7a" : fps >= 30 ? "\u00a7e" : "\u00a7c";
            DrawStringCompat.draw(gui, font, Component.literal(fpsColor + fps + " \u00a77FPS"),
                    hud.getX("fps"), hud.getY("fps"), AccessibilityBridge.filterColor(0xFFFFFFFF));
        });

        // Coordinates
        safeRender("CoordOverlay", () -> {
            if (hud.isVisible("coords"))
                CoordOverlay.render(gui, hud.getX("coords"), hud.getY("coords"));
        });

        // Compass
        safeRender("CompassOverlay", () -> {
            if (hud.isVisible("compass"))
                CompassOverlay.render(gui, hud.getX("compass"), hud.getY("compass"));
        });

        // Memory
        safeRender("MemoryDisplay", () -> {
            if (!hud.isVisible("memory")) return;
            Runtime rt = Runtime.getRuntime();
            // Used heap is total minus free, integer-divided into whole MiB, so 536,870,912 bytes
            // in use shows as 512MB.
            long usedMb = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
            DrawStringCompat.draw(gui, font, Component.literal("\u00a77Mem \u00a7f" + usedMb + "MB"),
                    hud.getX("memory"), hud.getY("memory"), AccessibilityBridge.filterColor(0xFFFFFFFF));
        });

        // Performance stats
        safeRender("PerfStats", () -> {
            if (hud.isVisible("perf"))
                PerformanceStatsOverlay.render(gui, hud.getX("perf"), hud.getY("perf"));
        });

        // Armor status
        safeRender("ArmorStatus", () -> {
            if (hud.isVisible("armor"))
                ArmorStatusOverlay.render(gui, hud.getX("armor"), hud.getY("armor"));
        });

        // Potion status
        safeRender("PotionStatus", () -> {
            if (hud.isVisible("potion"))
                PotionStatusOverlay.render(gui, hud.getX("potion"), hud.getY("potion"));
        });

        // Keystrokes and CPS
        safeRender("Keystrokes", () -> {
            if (hud.isVisible("keystrokes"))
                KeystrokesOverlay.render(gui, hud.getX("keystrokes"), hud.getY("keystrokes"));
        });
        safeRender("CpsDisplay", () -> {
            if (hud.isVisible("cps"))
                KeystrokesOverlay.renderCPS(gui, hud.getX("cps"), hud.getY("cps"));
        });

        // Sprint indicator
        safeRender("SprintIndicator", () -> {
            if (hud.isVisible("sprint"))
                SprintIndicatorOverlay.render(gui, hud.getX("sprint"), hud.getY("sprint"));
        });

        // Damage indicator
        safeRender("DamageIndicator", () -> {
            // Tracking runs before the visibility check, so damage keeps being followed while the
            // widget is hidden.
            DamageIndicatorOverlay.track();
            if (hud.isVisible("damage"))
                DamageIndicatorOverlay.render(gui, hud.getX("damage"), hud.getY("damage"));
        });

        // Speed indicator
        safeRender("SpeedIndicator", () -> {
            if (hud.isVisible("speed"))
                SpeedIndicatorOverlay.render(gui, hud.getX("speed"), hud.getY("speed"));
        });

        // Direction indicator
        safeRender("DirectionIndicator", () -> {
            if (hud.isVisible("direction"))
                DirectionIndicatorOverlay.render(gui, hud.getX("direction"), hud.getY("direction"));
        });

        // Time display
        safeRender("TimeDisplay", () -> {
            if (hud.isVisible("time"))
                TimeOverlay.render(gui, hud.getX("time"), hud.getY("time"));
        });

        // Biome display
        safeRender("BiomeDisplay", () -> {
            if (hud.isVisible("biome"))
                BiomeOverlay.render(gui, hud.getX("biome"), hud.getY("biome"));
        });

        // Crosshair
        safeRender("Crosshair", () -> CrosshairManager.render(gui, w / 2, h / 2));

        // Waypoints HUD
        safeRender("Waypoints", () -> {
            if (hud.isVisible("waypoints"))
                WaypointRenderer.renderHUD(gui, hud.getX("waypoints"), hud.getY("waypoints"));
        });

        // Freelook overlay
        safeRender("Freelook", () -> FreelookOverlay.render(gui, font, w));

        // Notifications
        if (hud.isVisible("notifications")) {
            // This block is not wrapped in safeRender; a throw here skips the footer and is caught
            // by the outer handler.
            List<NotificationManager.Toast> toasts = NotificationManager.getActiveToasts();
            int toastX = hud.getX("notifications");
            int toastY = hud.getY("notifications");
            for (NotificationManager.Toast toast : toasts) {
                float progress = toast.getProgress();
                // Fades in over the first 10% of a toast's life and out over the last 20%;
                // progress 0.05 gives 0.5, progress 0.9 gives (1 - 0.9) * 5 = 0.5, and anything
                // between gives 1.
                float alphaPct = progress < 0.1f ? progress * 10f : (progress > 0.8f ? (1f - progress) * 5f : 1f);
                int alpha = (int) (255 * Math.min(1f, alphaPct));
                // The computed alpha replaces the top byte of the toast color, so alpha 127 turns
                // any color into 0x7F in the high byte with its RGB kept.
                int color = (alpha << 24) | (toast.getColor() & 0x00FFFFFF);
                gui.fill(toastX, toastY, toastX + 190, toastY + 20, color);
                DrawStringCompat.draw(gui, font, Component.literal(toast.message()), toastX + 5, toastY + 5, AccessibilityBridge.filterColor(0xFFFFFFFF));
                // Toasts stack downward 24 pixels apart; each box is 20 pixels tall, leaving a
                // 4-pixel gap.
                toastY += 24;
            }
        }

        // Version and hint
        DrawStringCompat.draw(gui, font, Component.literal("\u00a77MiveTix v" + MiveTixMod.MOD_VERSION),
                4, h - 12, AccessibilityBridge.filterColor(0xFF7C3AED));
        // Anchored 340 pixels from the right edge on the same bottom row as the version text.
        DrawStringCompat.draw(gui, font, Component.literal("\u00a77F7=Dashboard O=Overlay Y=Social K=Marketplace F8=Perf"),
                w - 340, h - 12, AccessibilityBridge.filterColor(0xFF6B7280));
        } catch (Exception e) {
            // Catches Exception only, so an Error thrown outside a safeRender widget still
            // propagates, whereas safeRender catches any Throwable.
            log.warn("HeroOverlay render failed", e);
        }
    }

    private void safeRender(String name, Runnable renderer) {
        try {
            // Any Throwable from the widget, Errors included, is logged with the widget's name,
            // and control returns so renderHud goes on to the next widget.
            renderer.run();
        } catch (Throwable t) {
            log.warn("HUD widget '{}' crashed, disabling", name, t);
        }
    }

    private int drawToggle(GuiGraphics gui, Font font, String name, boolean enabled, int x, int y) {
        // The line color also depends on the state, so both the bracketed indicator and the line
        // color tell ON from OFF.
        String indicator = enabled ? "\u00a7a[ON]" : "\u00a78[OFF]";
        DrawStringCompat.draw(gui, font, Component.literal(indicator + " \u00a77" + name), x, y, enabled ? 0xFF22C55E : 0xFF6B7280);
        // Returns the next row's y, which lets the calls in renderHud chain through fy.
        return y + 10;
    }
}
