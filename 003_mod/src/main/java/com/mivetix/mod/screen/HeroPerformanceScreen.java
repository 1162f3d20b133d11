/*
 * Draws a full-screen performance monitor. On every render call it samples the shared dashboard,
 * appends one entry to a sample history, and paints colored metric indicators, three history
 * graphs and right-column panels for profile, benchmark and adaptive-quality state. Buttons run a
 * benchmark, step through the profile list, clear history, and build a text report that is copied
 * to the clipboard and, for Export, also written to a file. Actions that change what init shows
 * call rebuild so the widgets are recreated. The lastBenchmark field is shared by the render pass,
 * the report builder and the reset button, and null means no result.
 */
package com.mivetix.mod.screen;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.performance.FrameTimeMonitor;
import com.mivetix.core.performance.ResourceMonitor;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.perfstats.DiagnosticsReport;
import com.mivetix.mod.feature.perfstats.PerformanceBenchmark;
import com.mivetix.mod.feature.perfstats.PerformanceDashboard;
import com.mivetix.mod.feature.perfstats.PerformanceManager;
import com.mivetix.mod.feature.perfstats.PerformanceProfiles;
import com.mivetix.mod.feature.perfstats.SampleHistory;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.session.SessionTimeline;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Performance screen: live metrics plus history graphs (FPS / frametime, memory, CPU),
 * a runnable benchmark, adaptive quality status, performance profiles, and diagnostics
 * export. Data comes from {@link FrameTimeMonitor} and {@link ResourceMonitor} via the
 * dashboard, and from {@link PerformanceBenchmark} on demand.
 */
public class HeroPerformanceScreen extends InputCompatScreen {

    private static final Logger log = LoggerFactory.getLogger(HeroPerformanceScreen.class);

    /**
     * Traffic-light colors in ARGB with full alpha; the graphs repeat the same values inline and
     * change their alpha.
     */
    private static final int COLOR_GREEN = 0xFF55FF55;
    private static final int COLOR_YELLOW = 0xFFFFFF55;
    private static final int COLOR_RED = 0xFFFF5555;

    /**
     * Shared dashboard instance; renderHero calls beginFrame on it before each snapshot.
     */
    private final PerformanceDashboard dashboard = PerformanceDashboard.get();
    /**
     * Constructed with 240 and fed once per render call; the memory and CPU graphs and the report
     * read from it.
     */
    private final SampleHistory samples = new SampleHistory(240);
    /**
     * Null until a benchmark completes and again after Reset Samples; render and buildReport
     * branch on null.
     */
    private PerformanceBenchmark.Result lastBenchmark;

    public HeroPerformanceScreen() {
        super(Component.literal("Performance Monitor"));
    }

    /**
     * Positions come from the current width and height, and rebuild re-runs this method, so layout
     * and labels are recomputed each time.
     */
    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();

        addRenderableWidget(Button.builder(Component.literal("Close"), btn -> McCompat.setScreen(mc, null))
                .pos(width - 60, 5).size(50, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Copy report"), btn -> copyReport())
                .pos(width - 160, 5).size(90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Export"), btn -> exportDiagnostics())
                .pos(width - 222, 5).size(56, 20).build());

        int by = height - 28;
        addRenderableWidget(Button.builder(Component.literal("Run Benchmark"), btn -> runBenchmark())
                .pos(10, by).size(110, 20).build());
        // The label is fixed when the button is built, so it only shows a new profile after
        // rebuild re-runs init.
        addRenderableWidget(Button.builder(Component.literal(profileLabel()), btn -> cycleProfile())
                .pos(126, by).size(130, 20).build());
        // Clears both history and the benchmark result; no rebuild is needed because no button
        // label depends on them.
        addRenderableWidget(Button.builder(Component.literal("Reset Samples"), btn -> {
            samples.clear();
            lastBenchmark = null;
            NotificationManager.info("Performance samples cleared");
        }).pos(262, by).size(100, 20).build());
    }

    private String profileLabel() {
        PerformanceProfiles.Profile profile = PerformanceProfiles.current();
        return "Profile: " + profile.name();
    }

    /**
     * clearWidgets must come first, because init adds every button again and would otherwise stack
     * duplicates.
     */
    private void rebuild() {
        clearWidgets();
        init();
    }

    /**
     * PerformanceBenchmark.run returns the result directly, so the notifications, timeline entry
     * and rebuild all wait until it finishes.
     */
    private void runBenchmark() {
        NotificationManager.info("Running benchmark...");
        SessionTimeline.get().record("performance", "Benchmark started");
        lastBenchmark = PerformanceBenchmark.run();
        NotificationManager.success("Benchmark: " + lastBenchmark.summary());
        SessionTimeline.get().record("performance", "Benchmark " + lastBenchmark.score() + "/100");
        rebuild();
    }

    private void cycleProfile() {
        PerformanceProfiles.Profile current = PerformanceProfiles.current();
        int idx = PerformanceProfiles.indexOf(current.id());
        // Wraps to the start: with three profiles and the current one at index 2, next is (2+1)%3
        // = 0.
        int next = (idx + 1) % PerformanceProfiles.PROFILES.size();
        // A negative index means the current profile is not in the list, so any such case falls
        // back to the first profile.
        if (idx < 0) {
            next = 0;
        }
        PerformanceProfiles.Profile profile = PerformanceProfiles.PROFILES.get(next);
        PerformanceProfiles.apply(profile);
        NotificationManager.success("Performance profile: " + profile.name());
        SessionTimeline.get().record("performance", "Profile set to " + profile.name());
        rebuild();
    }

    /**
     * The report is built once, so the file and the clipboard get the same text; the clipboard
     * copy happens even when the file write fails and writeReportFile returns null.
     */
    private void exportDiagnostics() {
        String report = buildReport();
        String path = writeReportFile(report);
        copyToClipboard(report);
        if (path != null) {
            NotificationManager.success("Diagnostics exported to " + path);
            SessionTimeline.get().record("performance", "Diagnostics exported");
        } else {
            NotificationManager.info("Diagnostics copied to clipboard");
        }
    }

    private String buildReport() {
        Map<String, Object> data = dashboard.snapshot();

        SettingsManager settings = SettingsManager.get();
        // Missing settings show the defaults -1 or false, so the report can still be built when a
        // key is absent.
        String settingsSummary = "fps_limit=" + settings.getInt("performance.fps_limit", -1)
                + ", render_distance_multiplier=" + settings.getFloat("performance.render_distance_multiplier", -1f)
                + ", particle_reduction=" + settings.getInt("performance.particle_reduction", -1)
                + ", entity_culling=" + settings.getBoolean("performance.entity_culling", false)
                + ", fps_optimizer=" + settings.getBoolean("performance.fps_optimizer", false)
                + ", hud_scale=" + settings.getFloat("hud.scale", -1f);

        int enabled = 0;
        for (FeatureRegistry.Feature feature : FeatureRegistry.getAllFeatures()) {
            // Each check is wrapped so that a throwing feature is counted as disabled and the rest
            // are still counted.
            try {
                if (FeatureRegistry.isEnabled(feature.id())) enabled++;
            } catch (Throwable ignored) {}
        }

        // Passes null to the report when no benchmark has run since opening or the last reset.
        String benchmark = lastBenchmark != null ? PerformanceBenchmark.format(lastBenchmark) : null;

        return DiagnosticsReport.build(data, samples, Map.of("settings", settingsSummary),
                enabled + "/" + FeatureRegistry.getAllFeatures().size(),
                PerformanceProfiles.current().name(), benchmark);
    }

    /**
     * Returns the absolute path on success and null on any failure, which exportDiagnostics uses
     * to pick its notification.
     */
    private String writeReportFile(String report) {
        try {
            Minecraft mc = Minecraft.getInstance();
            // Falls back to the working directory when there is no client instance or game
            // directory.
            File base = mc != null && mc.gameDirectory != null ? mc.gameDirectory : new File(".");
            File dir = new File(base, "config/mivetix");
            // Only gives up when the directory is missing and cannot be created; an existing
            // directory is reused.
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, "diagnostics_report.txt");
            // FileWriter without the append flag truncates, so each export replaces the previous
            // report, written as UTF-8.
            try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8)) {
                writer.write(report);
            }
            log.info("Diagnostics report written to {}", file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (Throwable t) {
            log.warn("Failed to write diagnostics report", t);
            return null;
        }
    }

    /**
     * Tries the game's keyboard handler first and uses the AWT system clipboard only if that
     * throws; if both fail, it only logs a warning.
     */
    private void copyToClipboard(String text) {
        try {
            Minecraft.getInstance().keyboardHandler.setClipboard(text);
        } catch (Throwable t) {
            try {
                StringSelection contents = new StringSelection(text);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
            } catch (Throwable t2) {
                log.warn("Failed to copy diagnostics to clipboard", t2);
            }
        }
    }

    /**
     * Unlike Export, this only logs and shows no notification.
     */
    private void copyReport() {
        copyToClipboard(buildReport());
        log.info("Performance report copied to clipboard");
    }

    /**
     * Order matters: the base render draws first so the text sits on top, and beginFrame runs
     * before snapshot so the values belong to this frame.
     */
    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);
        Font font = Minecraft.getInstance().font;
        Minecraft mc = Minecraft.getInstance();

        // Sample the live metrics once per frame and feed the history.
        dashboard.beginFrame();
        Map<String, Object> data = dashboard.snapshot();
        FrameTimeMonitor ftm = dashboard.frameTimeMonitor();
        ResourceMonitor.ResourceSnapshot resSnap = dashboard.resourceMonitor().snapshot();
        // The history stores the raw snapshot fps, which is 0 when the key is missing, while the
        // indicator below falls back to the client's own counter.
        samples.add(System.currentTimeMillis(), toFloat(data.get("fps")),
                resSnap.usedMemory(), resSnap.systemLoad());

        int y = 40;
        int lineH = 13;

        int lx = 10;
        int colW = Math.min(240, width / 2 - 20);

        float fps = toFloat(data.get("fps"));
        if (fps <= 0) fps = mc.getFps();

        // For example 45 fps is yellow: at least 30 but under 60.
        int fpsColor = fps >= 60 ? COLOR_GREEN : fps >= 30 ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "FPS", String.valueOf((int) fps), fpsColor, lx, y);
        y += lineH;

        float avgFps = toFloat(data.get("avgFps"));
        int avgColor = avgFps >= 60 ? COLOR_GREEN : avgFps >= 30 ? COLOR_YELLOW : COLOR_RED;
        // A missing or zero average shows "sampling..."; its color is then red because 0 is below
        // 30.
        drawIndicator(gui, font, "Avg FPS", avgFps > 0 ? String.valueOf((int) avgFps) : "sampling...", avgColor, lx, y);
        y += lineH;

        float onePctLow = toFloat(data.get("onePercentLow"));
        int lowColor = onePctLow >= 60 ? COLOR_GREEN : onePctLow >= 30 ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "1% Low", onePctLow > 0 ? String.valueOf((int) onePctLow) : "sampling...", lowColor, lx, y);
        y += lineH;

        // Derived from the shown fps instead of measured: 50 fps gives 20.00 ms, which is above
        // 16.7 and at most 33.3, so yellow.
        float frameTimeMs = fps > 0 ? 1000f / fps : 0;
        int ftColor = frameTimeMs <= 16.7f ? COLOR_GREEN : frameTimeMs <= 33.3f ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "Frame time", String.format("%.2f ms", frameTimeMs), ftColor, lx, y);
        y += lineH;

        long usedMB = toLong(data.get("memoryUsedMB"));
        long totalMB = toLong(data.get("memoryTotalMB"));
        // Integer math with a divisor of at least 1, so zero total memory cannot divide by zero;
        // 1536 of 2048 MB gives 75, so yellow.
        int memPct = (int) (usedMB * 100 / Math.max(1, totalMB));
        int memColor = memPct < 60 ? COLOR_GREEN : memPct < 85 ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "Memory", usedMB + "/" + totalMB + " MB", memColor, lx, y);
        y += lineH;

        double cpuPct = cpuPercent(toDouble(data.get("cpuLoad")), Runtime.getRuntime().availableProcessors());
        int cpuColor = cpuPct < 60 ? COLOR_GREEN : cpuPct < 85 ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "CPU load", String.format("%.0f%%", cpuPct), cpuColor, lx, y);
        y += lineH;

        // Always drawn in yellow, since there is no threshold for thread count.
        int threads = (int) toLong(data.get("threadCount"));
        drawIndicator(gui, font, "Threads", String.valueOf(threads), COLOR_YELLOW, lx, y);
        y += lineH;

        // Shows 0 entities while no level is loaded.
        int entityCount = mc.level != null ? mc.level.getEntityCount() : 0;
        int entityColor = entityCount < 200 ? COLOR_GREEN : entityCount < 500 ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "Entities", String.valueOf(entityCount), entityColor, lx, y);
        y += lineH;

        int renderDist = mc.options.getEffectiveRenderDistance();
        int rdColor = renderDist >= 12 ? COLOR_GREEN : renderDist >= 6 ? COLOR_YELLOW : COLOR_RED;
        drawIndicator(gui, font, "Render Distance", renderDist + " chunks", rdColor, lx, y);
        // The extra 4 pixels separate the indicators from the graphs below.
        y += lineH + 4;

        // history graphs (left column)
        drawFrametimeGraph(gui, ftm.frameTimes(), lx, y, colW, 46);
        y += 50;
        drawMemoryGraph(gui, lx, y, colW, 40);
        y += 44;
        drawCpuGraph(gui, lx, y, colW, 34);

        // right column
        int rx = width / 2 + 10;
        int ry = 40;

        // profile
        DrawStringCompat.draw(gui, font, "§7Performance Profile: §f" + PerformanceProfiles.current().name(), rx, ry, 0xFFFFFFFF);
        ry += lineH;
        PerformanceProfiles.Profile profile = PerformanceProfiles.current();
        DrawStringCompat.draw(gui, font, "§8FPS limit " + profile.fpsLimit() + " · particles " + profile.particleLevel()
                + " · culling " + (profile.entityCulling() ? "on" : "off")
                + " · optimizer " + (profile.fpsOptimizer() ? "on" : "off"), rx, ry, 0xFF6B7280);
        ry += lineH + 4;

        // benchmark
        DrawStringCompat.draw(gui, font, "§7Benchmark", rx, ry, 0xFFFFFFFF);
        ry += lineH;
        if (lastBenchmark != null) {
            DrawStringCompat.draw(gui, font, "§f" + lastBenchmark.summary(), rx, ry, 0xFFFFFFFF);
            ry += lineH;
            DrawStringCompat.draw(gui, font, "§8duration " + lastBenchmark.durationMs() + "ms · "
                    + lastBenchmark.operations() + " ops", rx, ry, 0xFF6B7280);
            ry += lineH;
        } else {
            DrawStringCompat.draw(gui, font, "§8Not run yet · press Run Benchmark", rx, ry, 0xFF6B7280);
            ry += lineH;
        }
        ry += 4;

        // adaptive quality
        DrawStringCompat.draw(gui, font, "§7Adaptive Quality", rx, ry, 0xFFFFFFFF);
        ry += lineH;
        boolean culling = PerformanceManager.isEntityCullingEnabled();
        boolean particles = PerformanceManager.isParticleReductionEnabled();
        boolean optimizer = PerformanceManager.isFpsOptimizerEnabled();
        drawStatusLine(gui, font, rx, ry, "Entity culling", culling);
        ry += lineH;
        drawStatusLine(gui, font, rx, ry, "Particle reduction", particles);
        ry += lineH;
        drawStatusLine(gui, font, rx, ry, "FPS optimizer", optimizer);
        ry += lineH;
        // Uses the average fps, which is 0 while sampling, so the advice may differ until enough
        // frames are recorded.
        String advice = DiagnosticsReport.adaptiveAdvice(avgFps, culling, particles, optimizer);
        DrawStringCompat.draw(gui, font, "§e" + advice, rx, ry, 0xFFFFFFFF);
        ry += lineH + 4;

        DrawStringCompat.draw(gui, font, "§7Score: §f" + PerformanceManager.getPerformanceScore() + "/100", rx, ry, 0xFFFFFFFF);
        ry += lineH;
        DrawStringCompat.draw(gui, font, "§7Samples: §f" + samples.size() + "  §7Data: FrameTimeMonitor + ResourceMonitor",
                rx, ry, 0xFF6B7280);
    }

    /**
     * The background, borders and title are drawn even when there is no data; the bars need at
     * least two positive frame times.
     */
    private void drawFrametimeGraph(GuiGraphics gui, long[] frameTimes, int x, int y, int w, int h) {
        gui.fill(x, y, x + w, y + h, 0xFF16162A);
        gui.fill(x, y, x + w, y + 1, 0xFF2A2A4A);
        gui.fill(x, y + h - 1, x + w, y + h, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, font, "§7Frametime (ms)", x + 4, y + 2, 0xFF6B7280);
        if (frameTimes == null || frameTimes.length < 2) return;

        // Starting at 1 keeps the divisor positive even if every sample is tiny.
        long maxMs = 1;
        int count = 0;
        for (long ft : frameTimes) {
            if (ft > 0) { maxMs = Math.max(maxMs, ft); count++; }
        }
        if (count < 2) return;
        // cap the scale so a single spike does not flatten the rest of the graph
        maxMs = Math.min(maxMs, 100);

        int chartTop = y + 12;
        int chartH = h - 16;
        // Columns per sample: 240 pixels over 120 samples gives step 2; with more samples than
        // pixels, step is 1 and the px check stops drawing at the right edge.
        int step = Math.max(1, w / frameTimes.length);
        int prevX = -1, prevY = -1;
        int idx = 0;
        for (long ft : frameTimes) {
            int px = x + idx * step;
            // idx advances before zero entries are skipped, so gaps keep later samples at their
            // own positions.
            idx++;
            if (px > x + w) break;
            if (ft <= 0) continue;
            // Values above the cap are clipped to full height: with the cap at 100, a 250 ms frame
            // draws as 100.
            int ph = (int) (((double) Math.min(ft, maxMs) / maxMs) * chartH);
            int py = chartTop + chartH - ph;
            int color = ft <= 17 ? 0xFF55FF55 : ft <= 34 ? 0xFFFFFF55 : 0xFFFF5555;
            // Masking the color with 0x50FFFFFF lowers its alpha to 0x50 for the bar; the 17 and
            // 34 ms bounds roughly match 60 and 30 fps.
            gui.fill(px, py, px + Math.max(1, step - 1), chartTop + chartH, color & 0x50FFFFFF); // faint bar
            // A one-pixel-high segment from the previous point at the previous height, so the line
            // is drawn as steps.
            if (prevX >= 0) gui.fill(prevX, prevY, px, prevY + 1, color); // line
            prevX = px;
            prevY = py;
        }
        // Shows the capped maximum, so it never reads above 100ms.
        String label = "max " + maxMs + "ms";
        DrawStringCompat.draw(gui, font, label, x + w - font.width(label) - 4, y + 2, 0xFF6B7280);
    }

    private void drawMemoryGraph(GuiGraphics gui, int x, int y, int w, int h) {
        gui.fill(x, y, x + w, y + h, 0xFF16162A);
        gui.fill(x, y, x + w, y + 1, 0xFF2A2A4A);
        gui.fill(x, y + h - 1, x + w, y + h, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, font, "§7Memory over time (MB)", x + 4, y + 2, 0xFF6B7280);
        long[] series = samples.memorySeries();
        if (series.length < 2) return;

        // The scale follows the largest sample with no cap, and the floor of 1 prevents division
        // by zero.
        long maxMb = 1;
        for (long v : series) maxMb = Math.max(maxMb, v);

        int chartTop = y + 12;
        int chartH = h - 16;
        int step = Math.max(1, w / series.length);
        int prevX = -1, prevY = -1;
        for (int i = 0; i < series.length; i++) {
            int px = x + i * step;
            if (px > x + w) break;
            int ph = (int) (((double) series[i] / maxMb) * chartH);
            int py = chartTop + chartH - ph;
            gui.fill(px, py, px + Math.max(1, step - 1), chartTop + chartH, 0x407C3AED);
            if (prevX >= 0) gui.fill(prevX, prevY, px, prevY + 1, 0xFFA78BFA);
            prevX = px;
            prevY = py;
        }
        // The label shows the newest sample, which is the last element of the series.
        String label = series[series.length - 1] + " MB";
        DrawStringCompat.draw(gui, font, label, x + w - font.width(label) - 4, y + 2, 0xFF6B7280);
    }

    /**
     * Draws bars only, with no connecting line.
     */
    private void drawCpuGraph(GuiGraphics gui, int x, int y, int w, int h) {
        gui.fill(x, y, x + w, y + h, 0xFF16162A);
        gui.fill(x, y, x + w, y + 1, 0xFF2A2A4A);
        gui.fill(x, y + h - 1, x + w, y + h, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, font, "§7CPU over time", x + 4, y + 2, 0xFF6B7280);
        double[] series = samples.cpuSeries();
        if (series.length < 2) return;

        int chartTop = y + 12;
        int chartH = h - 16;
        int step = Math.max(1, w / series.length);
        for (int i = 0; i < series.length; i++) {
            int px = x + i * step;
            if (px > x + w) break;
            // Values up to 1.0 are read as fractions and larger ones as percentages: 0.42 and 42
            // both fill 42% of the height, and anything higher is clamped to full.
            double norm = Math.min(1.0, series[i] <= 1.0 ? series[i] : series[i] / 100.0);
            int bh = (int) (norm * chartH);
            gui.fill(px, chartTop + chartH - bh, px + Math.max(1, step - 1), chartTop + chartH, 0x4022C55E);
        }
        double last = series[series.length - 1];
        // Uses the same fraction-or-percent rule, so the label always reads as a percentage.
        String label = String.format("%.0f%%", last <= 1.0 ? last * 100 : last);
        DrawStringCompat.draw(gui, font, label, x + w - font.width(label) - 4, y + 2, 0xFF6B7280);
    }

    private void drawStatusLine(GuiGraphics gui, Font font, int x, int y, String label, boolean enabled) {
        // Enabled items show a green [ON] and disabled ones dark-gray empty brackets; both use a
        // gray label.
        DrawStringCompat.draw(gui, font, (enabled ? "§a[ON] " : "§8[  ] ") + "§7" + label, x, y, 0xFFFFFFFF);
    }

    /** Normalizes the OS CPU-load reading to a 0..100 percentage span. */
    private double cpuPercent(double cpuLoad, int processors) {
        // Negative readings are shown as 0%.
        if (cpuLoad < 0) return 0;
        // Readings above 1.0 are treated as summed across cores: 3.2 on 8 processors gives 40%,
        // capped at 100.
        return cpuLoad <= 1.0 ? cpuLoad * 100.0 : Math.min(100.0, cpuLoad * 100.0 / Math.max(1, processors));
    }

    /**
     * Null or non-numeric values become zero, which the render pass shows as "sampling..." or as a
     * fallback value.
     */
    private float toFloat(Object v) { return v instanceof Number n ? n.floatValue() : 0f; }
    private long toLong(Object v) { return v instanceof Number n ? n.longValue() : 0L; }
    private double toDouble(Object v) { return v instanceof Number n ? n.doubleValue() : 0.0; }

    /**
     * The value starts at the pixel width of the label plus ": ", so each value follows its own
     * label rather than a fixed column.
     */
    private void drawIndicator(GuiGraphics gui, Font font, String label, String value, int color, int x, int y) {
        DrawStringCompat.draw(gui, font, "§7" + label + ": ", x, y, 0xFFFFFFFF);
        DrawStringCompat.draw(gui, font, value, x + font.width(label + ": "), y, color);
    }
}
