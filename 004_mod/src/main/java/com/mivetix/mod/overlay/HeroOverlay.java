/*
 * Draws the in-game HUD overlay each frame: a fixed "Active Features" panel of on/off rows, then a
 * series of widgets placed by HudElementManager, notification toasts, a watermark and a hotkey
 * hint line. renderHud is the single entry point; it returns early when the overlay is hidden, the
 * bootstrap is not initialized, there is no player or there is no HudElementManager. Each placed
 * widget goes through the five-argument safeRender, which applies that element's scale and opacity
 * and then hands off to the two-argument safeRender to contain its exceptions. drawToggle returns
 * the next row's y, so the panel rows must be drawn in sequence.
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
import com.mivetix.mod.feature.hudinfo.ItemCounterOverlay;
import com.mivetix.mod.feature.keystrokes.KeystrokesOverlay;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.perfstats.PerformanceDashboard;
import com.mivetix.mod.feature.perfstats.PerformanceStatsOverlay;
import com.mivetix.mod.feature.security.ScreenshotMode;
import com.mivetix.mod.feature.status.ArmorStatusOverlay;
import com.mivetix.mod.feature.status.BiomeOverlay;
import com.mivetix.mod.feature.status.ComboOverlay;
import com.mivetix.mod.feature.status.ConnectionStatusOverlay;
import com.mivetix.mod.feature.status.DamageIndicatorOverlay;
import com.mivetix.mod.feature.status.DayCounterOverlay;
import com.mivetix.mod.feature.status.DirectionHudOverlay;
import com.mivetix.mod.feature.status.DirectionIndicatorOverlay;
import com.mivetix.mod.feature.status.MotdOverlay;
import com.mivetix.mod.feature.status.PingOverlay;
import com.mivetix.mod.feature.status.PlayerCountOverlay;
import com.mivetix.mod.feature.status.PotionStatusOverlay;
import com.mivetix.mod.feature.status.ReachOverlay;
import com.mivetix.mod.feature.status.ServerAddressOverlay;
import com.mivetix.mod.feature.status.SpeedIndicatorOverlay;
import com.mivetix.mod.feature.status.SprintIndicatorOverlay;
import com.mivetix.mod.feature.status.TimeOverlay;
import com.mivetix.mod.feature.status.XpOverlay;
import com.mivetix.mod.feature.waypoints.WaypointManager;
import com.mivetix.mod.feature.waypoints.WaypointRenderer;
import com.mivetix.mod.feature.zoom.ZoomFeature;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Renders the MiveTix in-game HUD overlay.
 */
@SuppressWarnings("null")
public class HeroOverlay {

    /**
     * Shared by both safeRender overloads and the outer catch in renderHud, so widget failures and
     * whole-frame failures are logged separately.
     */
    private static final Logger log = LoggerFactory.getLogger(HeroOverlay.class);
    /**
     * Used only to check isInitialized and to call player() each frame; renderHud draws nothing
     * until initialization is done.
     */
    private final MiveTixBootstrap bootstrap;

    /**
     * Starts true; when false, renderHud returns right after starting the performance frame, so
     * nothing is drawn but frame timing still advances.
     */
    private boolean visible = true;

    /**
     * The bootstrap is held for the life of the overlay and must be non-null, because renderHud
     * dereferences it on every frame that gets past the visibility check.
     */
    public HeroOverlay(MiveTixBootstrap bootstrap) {
        this.bootstrap = bootstrap;
    }

    /**
     * Takes effect on the next renderHud call; no state is reset, so turning the overlay back on
     * resumes drawing unchanged.
     */
    public void setVisible(boolean v) { this.visible = v; }
    public boolean isVisible() { return visible; }

    /**
     * Renders the HUD for one frame.
     * @param gui      the GuiGraphics instance
     * @param delta    partial tick delta
     */
    public void renderHud(GuiGraphics gui, DeltaTracker delta) {
        // Called before the visibility and initialization checks, so every call to renderHud marks
        // a frame in the dashboard even when nothing is drawn.
        PerformanceDashboard.get().beginFrame();

        // Hidden or not-yet-initialized frames exit here, outside the try block, so they log
        // nothing.
        if (!visible || !bootstrap.isInitialized()) return;

        try {
            // Publishes the current frame rate before the player check, so MinecraftFPS stays
            // current even while no player exists.
            MinecraftFPS.set(Minecraft.getInstance().getFps());

            Minecraft mc = Minecraft.getInstance();
            // No player means no world to report on, so the whole HUD is skipped for that frame.
            if (mc.player == null) return;

            Font font = mc.font;
            int w = gui.guiWidth();
            int h = gui.guiHeight();

            // Player handle (result unused)
            bootstrap.player();

            // === HUD Element Manager ===
            HudElementManager hud = HudElementManager.get();
            // Without the element manager no widget position, scale or opacity is available, so
            // the frame stops before drawing even the features panel.
            if (hud == null) return;
            // Runs every frame and before any getX/getY call, so positions read below are taken
            // after the latest GUI size has been passed in.
            hud.updateScreenSize(w, h);

            // === Active Features Panel (top right) ===
            int trX = w - 100, trY = 4;
            // Rows start 10 pixels under the heading; with 17 rows of 10 pixels each, the last row
            // sits at y = 14 + 16 × 10 = 174.
            int fy = trY + 10;
            // The heading is drawn directly rather than through safeRender, so a failure here
            // lands in the outer catch and ends the frame.
            DrawStringCompat.draw(gui, font, Component.literal("§6Active Features"), trX, trY, 0xFFFFFFFF);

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

            // === HUD Widgets (FPS, Coords, Compass, etc.) ===

            // FPS
            safeRender("FpsDisplay", gui, hud, "fps", () -> {
                if (!hud.isVisible("fps")) return;
                int fps = mc.getFps();
                // Picks the colour code by threshold: 60 and above green, 30 to 59 yellow, below
                // 30 red; for example 45 FPS gives "§e45 §7FPS".
                String fpsColor = fps >= 60 ? "§a" : fps >= 30 ? "§e" : "§c";
                DrawStringCompat.draw(gui, font, Component.literal(fpsColor + fps + " §7FPS"),
                        hud.getX("fps"), hud.getY("fps"), AccessibilityBridge.filterColor(0xFFFFFFFF));
            });

            // Coordinates (also hidden during screenshot mode)
            safeRender("CoordOverlay", gui, hud, "coords", () -> {
                // The screenshot-mode check comes before the visibility check, so screenshot mode
                // hides the coordinates even when the element is set visible.
                if (!ScreenshotMode.shouldRender("coords")) return;
                if (hud.isVisible("coords")) CoordOverlay.render(gui, hud.getX("coords"), hud.getY("coords"));
            });

            // Compass
            safeRender("CompassOverlay", gui, hud, "compass", () -> {
                if (hud.isVisible("compass")) CompassOverlay.render(gui, hud.getX("compass"), hud.getY("compass"));
            });

            // Memory
            safeRender("MemoryDisplay", gui, hud, "memory", () -> {
                if (!hud.isVisible("memory")) return;
                Runtime rt = Runtime.getRuntime();
                // Used memory is total minus free heap, integer-divided down to whole mebibytes;
                // for example 314,572,800 + 900,000 bytes shows as 300MB.
                long usedMb = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
                DrawStringCompat.draw(gui, font, Component.literal("§7Mem §f" + usedMb + "MB"),
                        hud.getX("memory"), hud.getY("memory"), AccessibilityBridge.filterColor(0xFFFFFFFF));
            });

            // Performance Stats
            safeRender("PerfStats", gui, hud, "perf", () -> {
                if (hud.isVisible("perf")) PerformanceStatsOverlay.render(gui, hud.getX("perf"), hud.getY("perf"));
            });

            // Armor Status
            safeRender("ArmorStatus", gui, hud, "armor", () -> {
                if (hud.isVisible("armor")) ArmorStatusOverlay.render(gui, hud.getX("armor"), hud.getY("armor"));
            });

            // Potion Status
            safeRender("PotionStatus", gui, hud, "potion", () -> {
                if (hud.isVisible("potion")) PotionStatusOverlay.render(gui, hud.getX("potion"), hud.getY("potion"));
            });

            // Keystrokes
            safeRender("Keystrokes", gui, hud, "keystrokes", () -> {
                if (hud.isVisible("keystrokes")) KeystrokesOverlay.render(gui, hud.getX("keystrokes"), hud.getY("keystrokes"));
            });

            // CPS display
            safeRender("CpsDisplay", gui, hud, "cps", () -> {
                if (hud.isVisible("cps")) KeystrokesOverlay.renderCPS(gui, hud.getX("cps"), hud.getY("cps"));
            });

            // Sprint Indicator
            safeRender("SprintIndicator", gui, hud, "sprint", () -> {
                if (hud.isVisible("sprint")) SprintIndicatorOverlay.render(gui, hud.getX("sprint"), hud.getY("sprint"));
            });

            // Damage Indicator
            safeRender("DamageIndicator", gui, hud, "damage", () -> {
                // track() runs before the visibility check, so damage keeps being tracked while
                // the widget is hidden and the display is current when it is shown again.
                DamageIndicatorOverlay.track();
                if (hud.isVisible("damage")) DamageIndicatorOverlay.render(gui, hud.getX("damage"), hud.getY("damage"));
            });

            // Speed Indicator
            safeRender("SpeedIndicator", gui, hud, "speed", () -> {
                if (hud.isVisible("speed")) SpeedIndicatorOverlay.render(gui, hud.getX("speed"), hud.getY("speed"));
            });

            // Direction Indicator
            safeRender("DirectionIndicator", gui, hud, "direction", () -> {
                if (hud.isVisible("direction")) DirectionIndicatorOverlay.render(gui, hud.getX("direction"), hud.getY("direction"));
            });

            // Time Overlay
            safeRender("TimeDisplay", gui, hud, "time", () -> {
                if (hud.isVisible("time")) TimeOverlay.render(gui, hud.getX("time"), hud.getY("time"));
            });

            // Biome Overlay
            safeRender("BiomeDisplay", gui, hud, "biome", () -> {
                if (hud.isVisible("biome")) BiomeOverlay.render(gui, hud.getX("biome"), hud.getY("biome"));
            });

            // Day Counter
            safeRender("DayCounter", gui, hud, "day", () -> {
                if (hud.isVisible("day")) DayCounterOverlay.render(gui, hud.getX("day"), hud.getY("day"));
            });

            // Direction HUD
            safeRender("DirectionHud", gui, hud, "dirhud", () -> {
                if (hud.isVisible("dirhud")) DirectionHudOverlay.render(gui, hud.getX("dirhud"), hud.getY("dirhud"));
            });

            // Ping Overlay
            safeRender("PingDisplay", gui, hud, "ping", () -> {
                if (hud.isVisible("ping")) PingOverlay.render(gui, hud.getX("ping"), hud.getY("ping"));
            });

            // XP Overlay
            safeRender("XpDisplay", gui, hud, "xp", () -> {
                if (hud.isVisible("xp")) XpOverlay.render(gui, hud.getX("xp"), hud.getY("xp"));
            });

            // Combo Overlay
            safeRender("ComboDisplay", gui, hud, "combo", () -> {
                if (hud.isVisible("combo")) ComboOverlay.render(gui, hud.getX("combo"), hud.getY("combo"));
            });

            // Connection Status
            safeRender("ConnectionStatus", gui, hud, "conn", () -> {
                if (hud.isVisible("conn")) ConnectionStatusOverlay.render(gui, hud.getX("conn"), hud.getY("conn"));
            });

            // Player Count
            safeRender("PlayerCount", gui, hud, "players", () -> {
                if (hud.isVisible("players")) PlayerCountOverlay.render(gui, hud.getX("players"), hud.getY("players"));
            });

            // Reach Distance
            safeRender("ReachDisplay", gui, hud, "reach", () -> {
                if (hud.isVisible("reach")) ReachOverlay.render(gui, hud.getX("reach"), hud.getY("reach"));
            });

            // Server Address (hidden during screenshot mode)
            safeRender("ServerAddress", gui, hud, "server", () -> {
                // The screenshot-mode check comes first, so the server address is suppressed
                // whatever the element's visibility setting.
                if (!ScreenshotMode.shouldRender("server")) return;
                if (hud.isVisible("server")) ServerAddressOverlay.render(gui, hud.getX("server"), hud.getY("server"));
            });

            // MOTD Display
            safeRender("MotdDisplay", gui, hud, "motd", () -> {
                if (hud.isVisible("motd")) MotdOverlay.render(gui, hud.getX("motd"), hud.getY("motd"));
            });

            // Item Count
            safeRender("ItemCount", gui, hud, "itemcount", () -> {
                if (hud.isVisible("itemcount")) ItemCounterOverlay.render(gui, hud.getX("itemcount"), hud.getY("itemcount"));
            });

            // Crosshair
            safeRender("Crosshair", () -> CrosshairManager.render(gui, w / 2, h / 2));

            // Waypoints HUD
            safeRender("Waypoints", gui, hud, "waypoints", () -> {
                // As with coordinates and server address, the screenshot-mode check overrides the
                // element's visibility.
                if (!ScreenshotMode.shouldRender("waypoints")) return;
                if (hud.isVisible("waypoints")) WaypointRenderer.renderHUD(gui, hud.getX("waypoints"), hud.getY("waypoints"));
            });

            // Freelook indicator
            safeRender("Freelook", () -> FreelookOverlay.render(gui, font, w));

            // === Notification Toasts ===
            if (hud.isVisible("notifications")) safeRender("Notifications", gui, hud, "notifications", () -> {
                List<NotificationManager.Toast> toasts = NotificationManager.getActiveToasts();
                int toastX = hud.getX("notifications"), toastY = hud.getY("notifications");
                for (NotificationManager.Toast toast : toasts) {
                    // Progress is read from each toast and drives only the fade of its background
                    // box.
                    float progress = toast.getProgress();
                    // Fades in over the first tenth and out over the last fifth; for example
                    // progress 0.05 gives alpha 0.5, 0.5 gives 1, and 0.9 gives (1 − 0.9) × 5 =
                    // 0.5.
                    float alpha = progress < 0.1f ? progress * 10f : progress > 0.8f ? (1f - progress) * 5f : 1f;
                    // The alpha, clamped to at most 1, becomes the top byte and the toast's own
                    // RGB fills the low 24 bits; alpha 0.5 gives 255 × 0.5 = 127.5, truncated to
                    // 127.
                    int color = ((int)(255f * Math.min(1f, alpha)) << 24) | (toast.getColor() & 0x00FFFFFF);
                    // Each box is 190 by 20 pixels at the current stacking position.
                    gui.fill(toastX, toastY, toastX + 190, toastY + 20, color);
                    DrawStringCompat.draw(gui, font, Component.literal(toast.message()),
                            toastX + 5, toastY + 5,
                            AccessibilityBridge.filterColor(0xFFFFFFFF));
                    // Advancing 24 for a 20-pixel box leaves a 4-pixel gap, and toasts stack
                    // downward in list order.
                    toastY += 24;
                }
            });

            // === Watermark (hidden during screenshot mode) ===
            if (ScreenshotMode.showWatermark()) {
                // Drawn at a fixed spot 12 pixels above the bottom edge, not through the HUD
                // element manager, so it cannot be moved or scaled.
                DrawStringCompat.draw(gui, font, Component.literal("§7MiveTix v" + MiveTixMod.MOD_VERSION),
                        4, h - 12, AccessibilityBridge.filterColor(0xFF7C3AED));
            }

            // Hotkey hints
            DrawStringCompat.draw(gui, font,
                    Component.literal("§7F7=Dashboard O=Overlay Y=Social K=Marketplace F8=Perf"),
                    w - 340, h - 12, AccessibilityBridge.filterColor(0xFF6B7280));

        } catch (Exception e) {
            // Catches Exception, not Throwable, and ends the frame at the failing step; anything
            // drawn before it stays on screen for that frame.
            log.warn("HeroOverlay render failed", e);
        }
    }

    /** Wraps a HUD widget renderer in try-catch to prevent one broken widget from crashing the HUD */
    private void safeRender(String name, Runnable renderer) {
        // The renderer runs on the calling thread within the current frame; a Throwable is logged
        // and this method returns normally, so later widgets still draw.
        try {
            renderer.run();
        } catch (Throwable t) {
            // Only logs the failure with the widget name and stack trace; the widget is called
            // again on the next frame.
            log.warn("HUD widget '{}' crashed, disabling", name, t);
        }
    }

    /**
     * safeRender for a HUD element: drawn at the scale the HUD editor set for it, around its
     * position (through the graphics pose), and at its opacity (through the graphics colour).
     */
    private void safeRender(String name, GuiGraphics gui, HudElementManager hud, String key, Runnable renderer) {
        // The position is read before the transform, so the element's top-left corner is the fixed
        // point of the scaling.
        int x = hud.getX(key), y = hud.getY(key);
        float scale = hud.getScale(key);
        // Paired with popPose below, so the scale applied to this widget does not carry over to
        // the next one.
        gui.pose().pushPose();
        // Translating to (x, y), scaling, then translating back scales around that point: with x =
        // 10 and scale 2, a pixel drawn at 15 lands at 10 + 2 × (15 − 10) = 20.
        gui.pose().translate(x, y, 0);
        gui.pose().scale(scale, scale, 1);
        gui.pose().translate(-x, -y, 0);
        // Opacity is applied as a colour multiplier on everything the widget draws.
        gui.setColor(1f, 1f, 1f, hud.getOpacity(key));
        // Renderer errors are caught inside this call, so the colour reset and popPose after it
        // still run when a widget throws.
        safeRender(name, renderer);
        // Restores full opacity so later drawing, including other widgets and the panel on the
        // next frame, is not dimmed.
        gui.setColor(1f, 1f, 1f, 1f);
        gui.pose().popPose();
    }

    /**
     * Draws one panel row as a green [ON] or dark grey [OFF] tag followed by the grey name, and
     * returns y + 10 so the caller can chain the next row.
     */
    private int drawToggle(GuiGraphics gui, Font font, String name, boolean enabled, int x, int y) {
        String indicator = enabled ? "§a[ON]" : "§8[OFF]";
        DrawStringCompat.draw(gui, font, Component.literal(indicator + " §7" + name), x, y,
                enabled ? 0xFF22C55E : 0xFF6B7280);
        return y + 10;
    }
}
