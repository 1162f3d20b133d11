/*
 * Draws a full-screen client dashboard and handles its clicks. Each frame, `renderHero` first
 * samples frame time and memory into this screen's own history, then draws the header, the six
 * stat cards, the left column (FPS figures, FPS graph, memory bars) and the right column
 * (enabled-feature chips, server panel, session timeline, health lines). While drawing, it stores
 * the stat-card and chip geometry in fields that `onPress` later reuses for hit testing, so clicks
 * on cards and chips only register after at least one frame has been drawn. Feature toggles go
 * through `quickToggle`, which saves the change and rebuilds the buttons so their colors match the
 * new state.
 */
package com.mivetix.mod.screen;

import com.mivetix.core.performance.FrameTimeMonitor;
import com.mivetix.core.performance.ResourceMonitor;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.MinecraftFPS;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.compat.ModCompatibility;
import com.mivetix.mod.feature.multiplayer.ServerInfoHelper;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.perfstats.PerformanceManager;
import com.mivetix.mod.feature.perfstats.SampleHistory;
import com.mivetix.mod.feature.replay.ReplayManager;
import com.mivetix.mod.feature.screenshot.ScreenshotManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.modmenu.FeatureUsageTracker;
import com.mivetix.mod.modmenu.HeroModMenuScreen;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.session.SessionTimeline;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * The MiveTix home base: a window into the client's live systems.
 *
 * <ul>
 *   <li>clickable top stat cards (FPS / memory / features / shots / replays / alerts)</li>
 *   <li>a live FPS sparkline graph with 60-fps reference line</li>
 *   <li>a mini memory pressure bar graph</li>
 *   <li>server panel: ping, player count, TPS estimate, "Not connected"</li>
 *   <li>clickable enabled-feature chips that toggle on click</li>
 *   <li>a session-event timeline streaming recent client events</li>
 *   <li>a rotating helpful-tip line under the header</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class HeroDashboardScreen extends InputCompatScreen {

    private static final int COLOR_HEADER = 0xFF55FF55;
    private static final int COLOR_LABEL = 0xFFAAAAAA;
    private static final int COLOR_VALUE = 0xFFFFFFFF;
    private static final int COLOR_GREEN = 0xFF55FF55;
    private static final int COLOR_YELLOW = 0xFFFFFF55;
    private static final int COLOR_RED = 0xFFFF5555;

    /**
     * Each dashboard instance builds its own monitors and sample history, so the graphs begin from
     * a new history every time a new dashboard is constructed.
     */
    private final FrameTimeMonitor frameTime = new FrameTimeMonitor();
    private final ResourceMonitor resources = new ResourceMonitor();
    private final SampleHistory samples = new SampleHistory(180);

    /**
     * `init` lays these ids out four per row, so the eight entries form two rows of quick-toggle
     * buttons. An id that `findFeature` cannot find is shown by its raw id.
     */
    private static final String[] QUICK_TOGGLES = {
        "zoom", "fullbright", "crosshair", "keystrokes",
        "coordinates", "fps_display", "waypoints", "notifications"
    };

    /**
     * `renderHero` moves to the next tip every 12 seconds of screen time and wraps around after
     * the last entry.
     */
    private static final String[] TIPS = {
        "Press Right Shift to open Hero Settings",
        "Right-click a mod-menu card for the context menu",
        "Drag mod-menu cards to reorder your grid",
        "Press F7 in game to open this dashboard",
        "Waypoints can be teleported to in creative mode",
        "Performance profiles: Ultra Low -> Ultra in the profiles screen",
        "Every toggle on this screen persists instantly",
        "Screenshots land in your screenshots folder",
    };

    /**
     * Set when the screen object is constructed, not when the game session starts. It drives both
     * the header session timer and the tip rotation.
     */
    private final long sessionStartMs = System.currentTimeMillis();

    /** Clickable regions recorded during rendering, in screen coordinates. */
    private int chipStart;
    /**
     * `chipStart` and `chipRows` are written by `renderHero` and read by `onPress`. While
     * `chipStart` is still 0, before any frame has drawn, chip clicks are ignored.
     */
    private int chipRows;
    private int statStartY;
    /**
     * Stays 0 until `drawStatCards` first runs, and `onPress` skips the card hit test while it is
     * 0.
     */
    private int statCardW;
    /**
     * Shared by drawing and hit testing, so changing it moves both the card bounds and the content
     * below them, which starts at `statStartY + statCardH + 6`.
     */
    private int statCardH = 34;
    private static final int STAT_GAP = 4;

    /**
     * `open` is the action run when the card is clicked. Values are strings that are already
     * formatted.
     */
    private record StatCard(String label, String value, Runnable open) {}

    public HeroDashboardScreen() {
        super(Component.literal("Hero Dashboard"));
        // Logged only on construction. `rebuild()` reruns `init` without constructing a new
        // screen, so toggles do not repeat this event.
        recordEvent("session", "Dashboard opened");
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();

        // `half` is actually a quarter of the usable width. For example, width 854 gives
        // (854-30)/4 = 206 px per toggle button. Toggle rows sit at by-48 and by-26, so the second
        // row ends 6 px above the action buttons at `by`.
        int by = height - 30;
        int half = (width - 30) / 4;
        for (int i = 0; i < QUICK_TOGGLES.length; i++) {
            final String featureId = QUICK_TOGGLES[i];
            FeatureRegistry.Feature feature = findFeature(featureId);
            String name = feature != null ? feature.name() : featureId;
            boolean on = FeatureRegistry.isEnabled(featureId);
            // The §a (green) / §c (red) prefix is fixed when the button is built, so a toggle must
            // call `rebuild()` for the color to change.
            String label = (on ? "§a" : "§c") + name;

            int row = i / 4, col = i % 4;
            addRenderableWidget(Button.builder(Component.literal(label), b -> quickToggle(featureId))
                .pos(10 + col * (half + 4), by - 48 + row * 22).size(half, 20).build());
        }

        addRenderableWidget(Button.builder(Component.literal("Mod Menu"), b -> {
            recordEvent("ui", "Opened mod menu");
            McCompat.setScreen(mc, new HeroModMenuScreen());
        }).pos(10, by).size(70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Settings"), b -> {
            McCompat.setScreen(mc, new HeroSettingsScreen(this));
        }).pos(86, by).size(70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Screenshot"), b -> quickCapture())
            .pos(162, by).size(75, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Replay"), b -> {
            McCompat.setScreen(mc, new HeroReplayScreen());
        }).pos(243, by).size(60, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Dashboard"), b -> rebuild())
            .pos(309, by).size(75, 20).build());
        // The four extra buttons continue the bottom row from x = 389 to 675, so they are only
        // added when the screen is at least 700 px wide.
        if (width >= 700) {
            addRenderableWidget(Button.builder(Component.literal("Crosshair"), b -> {
                recordEvent("ui", "Opened crosshair editor");
                McCompat.setScreen(mc, new HeroCrosshairScreen());
            }).pos(389, by).size(68, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Waypoints"), b -> {
                recordEvent("ui", "Opened waypoint manager");
                McCompat.setScreen(mc, new HeroWaypointScreen());
            }).pos(461, by).size(68, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Profiles"), b -> {
                recordEvent("ui", "Opened performance profiles");
                McCompat.setScreen(mc, new HeroPerformanceProfileScreen());
            }).pos(533, by).size(68, 20).build());
            addRenderableWidget(Button.builder(Component.literal("Account"), b -> {
                recordEvent("ui", "Opened Example Labs account");
                McCompat.setScreen(mc, new HeroAccountScreen());
            }).pos(607, by).size(68, 20).build());
        }
        // Placed in the top-right corner. `renderHero` keeps the header text 66 px clear of the
        // right edge to leave room for it.
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> {
            McCompat.setScreen(mc, null);
        }).pos(width - 60, 5).size(50, 20).build());
    }

    /**
     * `init` only adds widgets, so the old ones must be cleared first or every rebuild would stack
     * duplicate buttons.
     */
    private void rebuild() {
        this.clearWidgets();
        init();
    }

    /**
     * Linear scan of the registry that returns the first feature whose id matches, or null, so
     * callers fall back to showing the id.
     */
    private FeatureRegistry.Feature findFeature(String id) {
        for (FeatureRegistry.Feature f : FeatureRegistry.getAllFeatures()) {
            if (f.id().equals(id)) return f;
        }
        return null;
    }

    /**
     * Flips the current state and saves both the usage tracker and the registry on every click. A
     * usage toggle is recorded only when the feature is being turned on. Chip clicks also land
     * here, and chips list only enabled features, so clicking a chip normally disables that
     * feature and it drops out of the grid on the next frame.
     */
    private void quickToggle(String featureId) {
        boolean next = !FeatureRegistry.isEnabled(featureId);
        FeatureRegistry.setEnabled(featureId, next);
        if (next) FeatureUsageTracker.get().recordToggle(featureId);
        FeatureUsageTracker.get().save();
        FeatureRegistry.save();
        FeatureRegistry.Feature f = findFeature(featureId);
        String name = f != null ? f.name() : featureId;
        if (next) NotificationManager.success(name + " enabled");
        else NotificationManager.info(name + " disabled");
        recordEvent("feature", name + (next ? " enabled" : " disabled"));
        rebuild();
    }

    /**
     * Any exception from `capture()` becomes an error notification. The "Captured" event and the
     * success notification happen only if `capture()` returned normally.
     */
    private void quickCapture() {
        recordEvent("screenshot", "Quick capture requested");
        try {
            ScreenshotManager.ScreenshotEntry entry =
                ScreenshotManager.get().capture();
            NotificationManager.success("Captured " + entry.filename());
            recordEvent("screenshot", "Captured " + entry.filename());
        } catch (Exception e) {
            NotificationManager.error("Capture failed: " + e.getMessage());
        }
    }

    /**
     * Catches `Throwable` so a timeline failure can never break construction, button handlers or
     * toggles. Such failures are dropped silently.
     */
    private void recordEvent(String category, String message) {
        try {
            SessionTimeline.get().record(category, message);
        } catch (Throwable ignored) {}
    }

    // --- input ---

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only the primary (left) button acts; any other button is ignored.
        if (button != 0) return;

        // Stat cards open their detail screen.
        List<StatCard> cards = statCards();
        // The card list is rebuilt here with the same x formula as `drawStatCards`, so index i
        // refers to the card drawn at that position. The first hit runs its action and stops
        // further checks.
        if (statCardW > 0) {
            for (int i = 0; i < cards.size(); i++) {
                int x = 10 + i * (statCardW + STAT_GAP);
                if (mouseX >= x && mouseX < x + statCardW
                        && mouseY >= statStartY && mouseY < statStartY + statCardH) {
                    cards.get(i).open().run();
                    return;
                }
            }
        }

        // Feature chips toggle their feature; they sit in the right column.
        if (chipStart <= 0) return;
        // Rebuilds the chip grid geometry exactly as `renderHero` does, since `contentW` equals
        // its `colW`. For example, width 854 gives 411 px and 411/77 = 5 columns. The 48-slot
        // bound never matters in practice because `chipRows` (at most 4) ends the loop first.
        int contentW = width / 2 - 16;
        int chipW = 74, chipH = 12;
        int columns = Math.max(1, contentW / (chipW + 3));
        for (int i = 0; i < 48; i++) {
            int col = i % columns, row = i / columns;
            if (row >= chipRows) break;
            int x = width / 2 + 6 + col * (chipW + 3);
            int y = chipStart + row * (chipH + 2);
            if (mouseX >= x && mouseX < x + chipW && mouseY >= y && mouseY < y + chipH) {
                // The enabled list is read again at click time. If it shrank since the frame was
                // drawn, an index past its end toggles nothing, but the click is still consumed.
                List<FeatureRegistry.Feature> enabled = enabledFeatures();
                if (i < enabled.size()) quickToggle(enabled.get(i).id());
                return;
            }
        }
    }

    /**
     * Keeps registry order, which is the order chips are drawn and hit-tested in. A feature whose
     * enabled check throws is left out instead of failing the whole list.
     */
    private List<FeatureRegistry.Feature> enabledFeatures() {
        ArrayList<FeatureRegistry.Feature> out = new ArrayList<>();
        for (FeatureRegistry.Feature f : FeatureRegistry.getAllFeatures()) {
            try {
                if (FeatureRegistry.isEnabled(f.id())) out.add(f);
            } catch (Throwable ignored) {}
        }
        return out;
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        // Sampling happens inside `renderHero`, so the history grows by one sample per rendered
        // frame. The same snapshot feeds the memory text further down.
        frameTime.beginFrame();
        ResourceMonitor.ResourceSnapshot snap = resources.snapshot();
        samples.add(System.currentTimeMillis(), frameTime.currentFps(),
            snap.usedMemory(), snap.systemLoad());

        renderSuperHero(gui, mouseX, mouseY, delta);

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        // Background panels.
        gui.fill(0, 0, width, 30, 0xFF0A0A0F);
        gui.fill(0, 30, width, height, 0xFF1A1A2E);

        // Header: title + version + session timer + rotating tip.
        DrawStringCompat.draw(gui, font, "§l§dMiveTix", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font,
            "§7Dashboard · v" + MiveTixMod.MOD_VERSION + " · live", 10, 16, 0xFF6B7280);
        String session = "§7Session §f" + sessionTime();
        // Right-aligned so it ends 74 px from the right edge (66 for the Close button area plus 8
        // of padding).
        DrawStringCompat.draw(gui, font, session,
            width - 66 - font.width(session) - 8, 6, 0xFF9CA3AF);
        long sessionMs = System.currentTimeMillis() - sessionStartMs;
        // The index is (elapsed ms / 12000) mod 8. For example, 30 s gives 2, the third tip.
        String tip = "Tip: " + TIPS[(int) ((sessionMs / 12000L) % TIPS.length)];
        // The tip may use the width left after 250 px of header, but never less than 80 px.
        tip = truncate(tip, Math.max(80, width - 250));
        DrawStringCompat.draw(gui, font, "§8" + tip,
            width - 66 - font.width(tip) - 8, 17, 0xFF6B7280);

        // Clickable stat cards.
        drawStatCards(gui, mouseX, mouseY);

        // With `statStartY` 40 and card height 34, both columns start at y = 80.
        int statBottom = statStartY + statCardH + 6;
        int lx = 10;
        int rx = width / 2 + 6;
        int colW = width / 2 - 16;
        int y = statBottom;
        int lineH = 12;

        // ===== LEFT COLUMN =====
        int fps = MinecraftFPS.get();
        frameTime.currentFps();
        float avgFps = frameTime.averageFps();
        float onePercentLow = frameTime.onePercentLow();
        // 60 fps and up is green, 30 to 59 is yellow, and below 30 is red. The graph bars use the
        // same thresholds.
        int fpsColor = fps >= 60 ? COLOR_GREEN : fps >= 30 ? COLOR_YELLOW : COLOR_RED;

        DrawStringCompat.draw(gui, font, "§6Performance", lx, y, COLOR_HEADER);
        y += lineH;
        // `statLine` returns the y for the next row, so these calls stack at 12 px spacing.
        y = statLine(gui, font, lx, y, "FPS: ", fps, fpsColor);
        y = statLine(gui, font, lx, y, "Average FPS: ", Math.round(avgFps), COLOR_VALUE);
        y = statLine(gui, font, lx, y, "1% Low FPS: ", Math.round(onePercentLow), COLOR_VALUE);
        y = statLine(gui, font, lx, y, "Score: ", PerformanceManager.getPerformanceScore(), COLOR_VALUE);
        y += 2;
        int graphH = 44;
        drawFpsGraph(gui, lx, y, colW, graphH);
        y += graphH + 4;

        DrawStringCompat.draw(gui, font, "§6Memory", lx, y, COLOR_HEADER);
        y += lineH;
        int barH = 26;
        drawMemoryBars(gui, lx, y, colW, barH);
        y += barH + 4;
        DrawStringCompat.draw(gui, font, "§7Used: §f" + snap.usedMemory() + " MB / "
            + snap.maxMemory() + " MB (" + String.format("%.1f", snap.memoryPercent()) + "%)",
            lx, y, COLOR_VALUE);
        y += lineH;
        DrawStringCompat.draw(gui, font, "§7CPUs: §f" + snap.processors()
            + "  §7Load: §f" + String.format("%.2f", snap.systemLoad()), lx, y, COLOR_VALUE);

        // ===== RIGHT COLUMN =====
        y = statBottom;
        MiveTixBootstrap b = MiveTixMod.getBootstrap();
        // True only when the bootstrap exists and reports itself initialized. `systemsOk` depends
        // on it.
        boolean init = b != null && b.isInitialized();

        // Features: chip grid of what is actually enabled.
        int totalFeatures = FeatureRegistry.getAllFeatures().size();
        List<FeatureRegistry.Feature> enabled = enabledFeatures();
        DrawStringCompat.draw(gui, font,
            "§6Features · §f" + enabled.size() + "/" + totalFeatures
                + " §7enabled · click to toggle", rx, y, COLOR_HEADER);
        y += lineH;

        int chipW = 74, chipH = 12;
        int columns = Math.max(1, colW / (chipW + 3));
        // Recorded for `onPress`. At most four rows of chips are shown. The rows are found by
        // ceiling division: for example, 13 enabled with 5 columns gives 3 rows, and 0 enabled
        // gives 0 rows.
        chipStart = y;
        int shown = Math.min(enabled.size(), columns * 4);
        chipRows = (shown + columns - 1) / columns;
        for (int i = 0; i < shown; i++) {
            FeatureRegistry.Feature f = enabled.get(i);
            int col = i % columns, row = i / columns;
            int cx = rx + col * (chipW + 3);
            int cy = y + row * (chipH + 2);
            boolean hov = mouseX >= cx && mouseX < cx + chipW && mouseY >= cy && mouseY < cy + chipH;
            gui.fill(cx, cy, cx + chipW, cy + chipH, hov ? 0xFF252545 : 0xFF1E1E35);
            gui.fill(cx, cy + chipH - 1, cx + chipW, cy + chipH, 0xFF15803D);
            // Names are cut to 60 px so the icon and padding fit inside the 74 px chip.
            String label = truncate(f.name(), chipW - 14);
            DrawStringCompat.draw(gui, font, "§8" + f.icon() + " §a" + label,
                cx + 3, cy + 2, 0xFF9CA3AF);
        }
        if (enabled.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§8No features enabled", rx, y, 0xFF6B7280);
        }
        y += chipRows * (chipH + 2) + 4;

        // Server panel.
        DrawStringCompat.draw(gui, font, "§6Server", rx, y, COLOR_HEADER);
        y += lineH;
        ServerInfoHelper.ServerInfo server = ServerInfoHelper.snapshot();
        if (server.connected()) {
            DrawStringCompat.draw(gui, font, "§7"
                + truncate(server.serverName(), colW - 40), rx, y, COLOR_VALUE);
            y += lineH;
            double tps = ServerInfoHelper.approximateTps();
            // A non-positive estimate is treated as unknown and shown as "n/a".
            String tpsText = tps > 0 ? String.format("%.1f", tps) : "n/a";
            DrawStringCompat.draw(gui, font, "§7Ping: §f" + server.pingMs() + "ms"
                + "  §7Players: §f" + server.playerCount() + "  §7TPS: §f" + tpsText,
                rx, y, COLOR_VALUE);
            y += lineH;
            DrawStringCompat.draw(gui, font, "§8" + truncate(server.dimension(), colW),
                rx, y, COLOR_LABEL);
            y += lineH;
        } else {
            DrawStringCompat.draw(gui, font, "§8Not connected · singleplayer or menu",
                rx, y, COLOR_LABEL);
            y += lineH;
        }
        y += 2;

        // Session event timeline.
        DrawStringCompat.draw(gui, font, "§6Session Timeline", rx, y, COLOR_HEADER);
        y += lineH;
        List<SessionTimeline.Event> events = SessionTimeline.get().recent(5);
        if (events.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§8No events yet this session", rx, y, COLOR_LABEL);
            y += lineH;
        } else {
            for (SessionTimeline.Event e : events) {
                // The timeline stops within 70 px of the bottom so its lines never run into the
                // two button rows.
                if (y > height - 70) break;
                DrawStringCompat.draw(gui, font, "§8" + e.clockTime() + " §7"
                    + truncate(e.message(), colW - 44), rx, y, COLOR_LABEL);
                y += lineH;
            }
        }
        y += 2;

        // Counters + health.
        long uptime = b != null ? b.getUptimeMs() : 0;
        // Bootstrap uptime in ms is split into h/m/s. For example, 3,725,000 ms shows "1h 2m 5s".
        // With no bootstrap it shows 0h 0m 0s.
        long up = uptime / 1000;
        DrawStringCompat.draw(gui, font, "§7Play time: §f" + (up / 3600) + "h "
            + (up % 3600 / 60) + "m " + (up % 60) + "s", rx, y, COLOR_VALUE);
        y += lineH;
        ScreenshotManager shots = ScreenshotManager.get();
        DrawStringCompat.draw(gui, font, "§7Screenshots: §f" + shots.sessionCaptureCount()
            + "  §7Replays: §f" + ReplayManager.get().getFrameCount()
            + "  §7Notifications: §f" + NotificationManager.get().size(), rx, y, COLOR_VALUE);
        y += lineH;
        // `init` is checked first, and short-circuiting means `b` is known to be non-null before
        // any subsystem getter is called. All five must be present for "online".
        boolean systemsOk = init && b.friends() != null && b.marketplace() != null
            && b.cosmetics() != null && b.profiles() != null
            && b.commandBridge() != null;
        drawStatus(gui, font, rx, y, "Core systems " + (systemsOk ? "online" : "starting"), systemsOk);
        y += lineH;
        int issues = ModCompatibility.issueCount();
        // Green "[OK]" only when zero issues are reported; any count above zero is shown in red.
        drawStatus(gui, font, rx, y, issues == 0
            ? "Compatibility OK" : issues + " compatibility issue(s)", issues == 0);
    }

    /** Compact FPS line graph with a 60-fps reference line. */
    private void drawFpsGraph(GuiGraphics gui, int x, int y, int w, int h) {
        // Frame, border lines and title are drawn even when there is too little data for a curve.
        gui.fill(x, y, x + w, y + h, 0xFF16162A);
        gui.fill(x, y, x + w, y + 1, 0xFF2A2A4A);
        gui.fill(x, y + h - 1, x + w, y + h, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, font, "§7FPS graph", x + 4, y + 3, 0xFF6B7280);

        float[] series = samples.fpsSeries();
        // At least two samples are needed before a line can connect points.
        if (series.length < 2) return;
        // `maxFps` starts at 1 so the scaling below never divides by zero. Raising it to at least
        // 60 keeps the reference line inside the chart.
        float maxFps = 1f;
        for (float v : series) maxFps = Math.max(maxFps, v);
        maxFps = Math.max(maxFps, 60f);

        // The top 12 px hold the labels. With h = 44, the plotted area is 28 px tall.
        int chartTop = y + 12;
        int chartH = h - 16;
        // 60 fps reference line.
        int refY = chartTop + chartH - (int) (60f / maxFps * chartH);
        // Dashed: a 2 px segment every 4 px, drawn at low alpha.
        for (int gx = x; gx < x + w; gx += 4) {
            gui.fill(gx, refY, gx + 2, refY + 1, 0x30FFFFFF);
        }

        // Pixels per sample, at least 1. For example, w = 411 with 180 samples gives 2 px. When
        // there are more samples than pixels, the loop stops at the right edge, so the newest
        // samples are not drawn.
        int step = Math.max(1, w / series.length);
        int prevX = -1, prevY = -1;
        for (int i = 0; i < series.length; i++) {
            int px = x + i * step;
            if (px > x + w) break;
            int ph = (int) (series[i] / maxFps * chartH);
            int py = chartTop + chartH - ph;
            int color = series[i] >= 60 ? COLOR_GREEN : series[i] >= 30 ? COLOR_YELLOW : COLOR_RED;
            // Masking the alpha byte to 0x3F turns the opaque threshold color into a faint filled
            // column. The width `step - 1` leaves a 1 px gap between columns.
            gui.fill(px, py, px + Math.max(1, step - 1), chartTop + chartH, (color & 0x3FFFFFFF));
            // Draws a flat segment at the previous sample's height up to this sample's x, giving a
            // step-shaped outline.
            if (prevX >= 0) gui.fill(prevX, prevY, px, prevY + 1, color);
            prevX = px;
            prevY = py;
        }
        // Shows the scale maximum and the newest sample, both truncated to whole numbers.
        String label = "max " + (int) maxFps + " · now " + (int) series[series.length - 1];
        DrawStringCompat.draw(gui, font, label, x + w - font.width(label) - 4, y + 3, 0xFF6B7280);
    }

    /** Mini memory bar graph: one bar per recent sample, colored by pressure. */
    private void drawMemoryBars(GuiGraphics gui, int x, int y, int w, int h) {
        gui.fill(x, y, x + w, y + h, 0xFF16162A);
        gui.fill(x, y, x + w, y + 1, 0xFF2A2A4A);
        gui.fill(x, y + h - 1, x + w, y + h, 0xFF2A2A4A);
        long[] series = samples.memorySeries();
        if (series.length == 0) return;
        // Starting at 1 avoids division by zero. Bars scale to the largest sample in the history,
        // not to the heap maximum.
        long maxMb = 1;
        for (long v : series) maxMb = Math.max(maxMb, v);
        // One bar every 4 px, so only the newest w/4 samples appear. For example, w = 411 shows
        // 102 bars starting at index `length - 102`.
        int bars = Math.min(series.length, (w / 4));
        int start = series.length - bars;
        for (int i = 0; i < bars; i++) {
            long v = series[start + i];
            // Bars fill up to h - 4 px (22 px at h = 26), leaving a 2 px margin above and below.
            int bh = (int) ((double) v / maxMb * (h - 4));
            int bx = x + 2 + i * 4;
            // Pressure is relative to the peak in the history. For example, 900 MB against a 1000
            // MB peak gives 90, which is red. Anything under 80 is yellow.
            long pressure = v * 100L / Math.max(1L, maxMb);
            int color = pressure >= 80L ? COLOR_RED : COLOR_YELLOW;
            // For these fully opaque colors the result has alpha 0x70, so the bars are
            // semi-transparent.
            gui.fill(bx, y + h - 2 - bh, bx + 3, y + h - 2, (color & 0x70FFFFFF) | 0x40000000);
        }
    }

    /** The dashboard's drill-down cards, fresh values on every call. */
    private List<StatCard> statCards() {
        // Values are read again on each call. `drawStatCards` and `onPress` both build the list
        // this way, so card order and count match between drawing and clicking.
        Minecraft mc = Minecraft.getInstance();
        ResourceMonitor.ResourceSnapshot snap = resources.snapshot();
        List<StatCard> cards = new ArrayList<>(6);
        cards.add(new StatCard("FPS", String.valueOf(MinecraftFPS.get()), () -> {
            recordEvent("ui", "Opened performance screen");
            McCompat.setScreen(mc, new HeroPerformanceScreen());
        }));
        cards.add(new StatCard("Memory", snap.usedMemory() + "MB", () -> {
            McCompat.setScreen(mc, new HeroPerformanceScreen());
        }));
        cards.add(new StatCard("Features", enabledFeatures().size() + "/"
            + FeatureRegistry.getAllFeatures().size(), () -> {
            recordEvent("ui", "Opened mod menu");
            McCompat.setScreen(mc, new HeroModMenuScreen());
        }));
        cards.add(new StatCard("Screenshots",
            String.valueOf(ScreenshotManager.get().sessionCaptureCount()), () -> {
            McCompat.setScreen(mc, new HeroScreenshotScreen());
        }));
        cards.add(new StatCard("Replays",
            String.valueOf(ReplayManager.get().getFrameCount()), () -> {
            McCompat.setScreen(mc, new HeroReplayScreen());
        }));
        cards.add(new StatCard("Alerts",
            String.valueOf(NotificationManager.get().size()), () -> {
            McCompat.setScreen(mc, new HeroNotificationScreen());
        }));
        return cards;
    }

    /** Draws the clickable stat cards across the top of the body. */
    private void drawStatCards(GuiGraphics gui, int mouseX, int mouseY) {
        List<StatCard> cards = statCards();
        int contentW = width - 20;
        // The width is split evenly after the gaps. For example, width 854 gives (834 - 20) / 6 =
        // 135 px per card. `statStartY` is fixed at 40 and is stored with the width so `onPress`
        // can hit-test the same rectangles.
        statCardW = (contentW - STAT_GAP * (cards.size() - 1)) / cards.size();
        statStartY = 40;
        for (int i = 0; i < cards.size(); i++) {
            StatCard card = cards.get(i);
            int x = 10 + i * (statCardW + STAT_GAP);
            boolean hov = mouseX >= x && mouseX < x + statCardW
                && mouseY >= statStartY && mouseY < statStartY + statCardH;
            gui.fill(x, statStartY, x + statCardW, statStartY + statCardH,
                hov ? 0xFF252545 : 0xFF1E1E35);
            gui.fill(x, statStartY, x + statCardW, statStartY + 1,
                hov ? 0xFF7C3AED : 0xFF2A2A4A);
            gui.fill(x, statStartY + statCardH - 1, x + statCardW,
                statStartY + statCardH, 0xFF2A2A4A);
            DrawStringCompat.draw(gui, font, "§8" + card.label(), x + 5, statStartY + 7, 0xFF6B7280);
            DrawStringCompat.draw(gui, font, "§f" + card.value(), x + 5, statStartY + 19, COLOR_VALUE);
            DrawStringCompat.draw(gui, font, hov ? "§b▸" : "§8▸",
                x + statCardW - 9, statStartY + 13, 0xFF6B7280);
        }
    }

    private String sessionTime() {
        // Negative elapsed time, for example after the clock moves backwards, is clamped to 0. The
        // output is HH:MM:SS; for example, 3725 s gives "01:02:05".
        long seconds = Math.max(0, (System.currentTimeMillis() - sessionStartMs) / 1000);
        return String.format("%02d:%02d:%02d",
            seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    private int countEnabledFeatures() {
        return enabledFeatures().size();
    }

    private int statLine(GuiGraphics gui, Font font, int x, int y, String label, int value, int valueColor) {
        DrawStringCompat.draw(gui, font, "§7" + label, x, y, COLOR_LABEL);
        // Values line up in a column 120 px right of the label. The returned step of 12 matches
        // the `lineH` used in `renderHero`.
        DrawStringCompat.draw(gui, font, "§f" + value, x + 120, y, valueColor);
        return y + 12;
    }

    private void drawStatus(GuiGraphics gui, Font font, int x, int y, String msg, boolean ok) {
        // Draws a green "[OK]" or red "[!!]" prefix before grey text.
        DrawStringCompat.draw(gui, font, (ok ? "§a[OK] " : "§c[!!] ") + "§7" + msg, x, y,
            ok ? COLOR_GREEN : COLOR_RED);
    }

    private String truncate(String s, int maxW) {
        // Null text becomes an empty string, so callers can pass raw values from other systems.
        if (s == null) return "";
        if (font.width(s) <= maxW) return s;
        String out = s;
        // Removes one character at a time until the text plus "..." fits. If nothing fits, the
        // result is "..." on its own, which can still be wider than `maxW`.
        while (!out.isEmpty() && font.width(out + "...") > maxW) {
            out = out.substring(0, out.length() - 1);
        }
        return out + "...";
    }
}
