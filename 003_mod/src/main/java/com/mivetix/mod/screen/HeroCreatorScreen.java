/*
 * Renders a checklist of six fixed content steps whose completed indices are kept in an
 * insertion-ordered set and persisted through SettingsManager as a comma-separated string under
 * one key. Each init reloads that set, and a left click on a row toggles the row, saves, then
 * rebuilds the widgets, so the reload picks up the saved value. The count of completed steps
 * chooses a four-stage publishing label, which is drawn as a pipeline and written into the
 * checklist export. Two buttons write the checklist or a fixed project list as hand-built JSON
 * into a config subfolder. Footer buttons switch to other screens.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Creator Toolkit - project stats, a persisted content-creation checklist and
 * a publishing pipeline. Buttons jump to the other studio screens and export
 * the checklist and project list to JSON.
 */
@Environment(EnvType.CLIENT)
public class HeroCreatorScreen extends InputCompatScreen {

    /**
     * Settings key holding the done indices, e.g. "3,0" after checking step 3 and then step 0.
     */
    private static final String CHECKLIST_KEY = "creator.checklist_done";
    private static final String[] CHECKLIST = {
        "Plan the build / video concept",
        "Capture shots in Screenshot Studio",
        "Record gameplay in Replay Studio",
        "Write description, tags and thumbnail",
        "Review clips and export final assets",
        "Publish to Hero Studios"
    };
    /**
     * Paired with PROJECT_STATUS by index modulo its length, so project 0 is Draft, 1 is In Review
     * and 2 is Published; a fourth project would wrap back to Draft.
     */
    private static final String[] PROJECTS = {
        "Sky Base timelapse", "Redstone door guide", "PvP montage"
    };
    private static final String[] PROJECT_STATUS = {
        "Draft", "In Review", "Published"
    };

    /**
     * Insertion-ordered, so save writes indices in the order they were checked and load restores
     * that order; load admits only values from 0 to CHECKLIST.length-1.
     */
    private final Set<Integer> done = new LinkedHashSet<>();
    /**
     * Last export outcome, drawn above the footer when non-empty; it survives rebuild because init
     * never resets it.
     */
    private String statusMessage = "";

    public HeroCreatorScreen() { super(Component.literal("Creator Toolkit")); }

    @Override
    protected void init() {
        // Runs on every init, including each rebuild, so after a rebuild the set reflects what
        // SettingsManager returns rather than any in-memory toggle.
        loadChecklist();
        Minecraft mc = Minecraft.getInstance();
        // The footer row sits 46px above the bottom and the export buttons 28px higher; the status
        // message and stage lines are drawn around these rows in renderHero.
        int footerY = this.height - 46;
        addRenderableWidget(Button.builder(Component.literal("Export Checklist"), btn -> exportChecklist())
            .pos(10, this.height - 74).size(104, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Export Projects"), btn -> exportProjects())
            .pos(120, this.height - 74).size(104, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Screenshot Studio"), btn -> McCompat.setScreen(mc, new HeroScreenshotScreen()))
            .pos(10, footerY).size(104, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Replay Studio"), btn -> McCompat.setScreen(mc, new HeroReplayScreen()))
            .pos(120, footerY).size(90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Marketplace"), btn -> McCompat.setScreen(mc, new HeroMarketplaceScreen()))
            .pos(216, footerY).size(90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), btn -> McCompat.setScreen(mc, null))
            .pos(this.width - 60, footerY).size(50, 20).build());
    }

    @Override
    protected void onPress(double mx, double my, int button) {
        if (button != 0) return;
        int checklistTop = 48;
        // Math.floor rather than a plain cast keeps clicks above the list negative: my=40 gives
        // (40-48)/14 = -0.57, floor -1, ignored, while a cast would give row 0; my=75 gives 1.93,
        // row 1.
        int row = (int) Math.floor((my - checklistTop) / CHECKLIST_ROW);
        if (row >= 0 && row < CHECKLIST.length) {
            if (done.contains(row)) done.remove(row); else done.add(row);
            saveChecklist();
            // Rebuild re-runs init, which reloads the checklist that was just saved.
            rebuild();
            return;
        }
    }
    /**
     * These must match the y=48 start and 14px step used to draw rows, so hover and clicks land on
     * the drawn row.
     */
    private static final int CHECKLIST_TOP = 48;
    private static final int CHECKLIST_ROW = 14;

    private void rebuild() {
        // Widgets are cleared first so init does not add a second copy of every button.
        clearWidgets();
        init();
    }

    private void loadChecklist() {
        done.clear();
        // Any failure while reading settings leaves the set empty, because it was cleared before
        // the try.
        try {
            String raw = SettingsManager.get().getString(CHECKLIST_KEY, "");
            // An empty stored value splits to one empty part and gives an empty set; "3, 0,x,9"
            // loads 3 and 0, skipping the non-number and the out-of-range index.
            for (String part : raw.split(",")) {
                part = part.trim();
                if (!part.isEmpty()) {
                    try {
                        int idx = Integer.parseInt(part);
                        if (idx >= 0 && idx < CHECKLIST.length) done.add(idx);
                    } catch (NumberFormatException ignored) { }
                }
            }
        } catch (Throwable ignored) { }
    }

    private void saveChecklist() {
        try {
            StringBuilder sb = new StringBuilder();
            for (int idx : done) {
                if (sb.length() > 0) sb.append(',');
                sb.append(idx);
            }
            // Failures here are swallowed, so a save that fails shows no message.
            SettingsManager.get().setString(CHECKLIST_KEY, sb.toString());
            SettingsManager.get().save();
        } catch (Throwable ignored) { }
    }

    private void exportChecklist() {
        String path = writeExport("creator-checklist.json", checklistJson());
        // A null path means writeExport failed; the message it set is replaced here by the generic
        // one, and only a success raises a notification.
        statusMessage = path != null ? "Checklist exported to " + path : "Export failed - see log";
        if (path != null) NotificationManager.success("Creator checklist exported");
        // Rebuilding refreshes the screen after statusMessage changes.
        rebuild();
    }

    private void exportProjects() {
        String path = writeExport("creator-projects.json", projectsJson());
        statusMessage = path != null ? "Projects exported to " + path : "Export failed - see log";
        if (path != null) NotificationManager.success("Creator projects exported");
        rebuild();
    }

    private String checklistJson() {
        StringBuilder sb = new StringBuilder();
        // JSON is built by hand: strings pass through quote, while numbers and booleans are
        // appended raw. With two steps done, progress reads "2/6" and publishingStatus reads "In
        // Review".
        sb.append("{\"exportedAt\":").append(System.currentTimeMillis()).append(',');
        sb.append("\"progress\":\"").append(done.size()).append('/').append(CHECKLIST.length).append("\",");
        sb.append("\"publishingStatus\":").append(quote(publishingStage())).append(',');
        sb.append("\"items\":[");
        for (int i = 0; i < CHECKLIST.length; i++) {
            if (i > 0) sb.append(',');
            sb.append("{\"index\":").append(i).append(",\"label\":").append(quote(CHECKLIST[i]))
                .append(",\"done\":").append(done.contains(i)).append('}');
        }
        sb.append("]}");
        return sb.toString();
    }

    private String projectsJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"exportedAt\":").append(System.currentTimeMillis()).append(',');
        sb.append("\"projects\":[");
        for (int i = 0; i < PROJECTS.length; i++) {
            if (i > 0) sb.append(',');
            sb.append("{\"name\":").append(quote(PROJECTS[i]))
                .append(",\"status\":").append(quote(PROJECT_STATUS[i % PROJECT_STATUS.length])).append('}');
        }
        sb.append("]}");
        return sb.toString();
    }

    private String writeExport(String fileName, String json) {
        try {
            Path dir = resolveExportDir();
            Files.createDirectories(dir);
            Path file = dir.resolve(fileName);
            // Files.writeString encodes as UTF-8 and truncates an existing file of the same name.
            Files.writeString(file, json);
            // The path is relative when the working-directory fallback was used.
            return file.toString();
        } catch (Throwable t) {
            statusMessage = "Export failed: " + t;
            return null;
        }
    }

    private static Path resolveExportDir() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.gameDirectory != null) {
                // Exports go to <gameDir>/config/mivetix, or to config/mivetix under the
                // working directory when no game directory is available.
                return mc.gameDirectory.toPath().resolve("config").resolve("mivetix");
            }
        } catch (Throwable ignored) { }
        return Path.of("config", "mivetix");
    }

    /**
     * Thresholds on the done count; with six steps, 6 gives Published, 4-5 Ready to Publish, 2-3
     * In Review and 0-1 Draft. Only the count matters, not which steps are done.
     */
    private String publishingStage() {
        if (done.size() >= CHECKLIST.length) return "Published";
        if (done.size() >= 4) return "Ready to Publish";
        if (done.size() >= 2) return "In Review";
        return "Draft";
    }

    private static String quote(String s) {
        if (s == null) return "\"\"";
        // Backslashes are doubled before quotes are escaped, so a backslash added for a quote is
        // not doubled again: the input a"b\ becomes "a\"b\\".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        // The base screen is drawn first so the text and fills below paint over it.
        this.renderSuperHero(gui, mouseX, mouseY, partialTick);
        Font font = Minecraft.getInstance().font;
        DrawStringCompat.draw(gui, font, "\u00a7l\u00a7dCreator Toolkit", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, "\u00a77Projects: 12 \u00b7 Releases: 8 \u00b7 Assets: 47 \u00b7 Analytics: Live \u00b7 Revenue: $2.4K", 10, 20, 0xFF9CA3AF);

        int y = 34;
        DrawStringCompat.draw(gui, font, "\u00a7eContent Creation Checklist", 10, y, 0xFFFBBF24);
        DrawStringCompat.draw(gui, font, "\u00a77" + done.size() + "/" + CHECKLIST.length + " done \u00b7 click to toggle", width - 150, y, 0xFF6B7280);
        y = 48;
        for (int i = 0; i < CHECKLIST.length; i++) {
            boolean checked = done.contains(i);
            // The highlight spans the same x range that hoveredChecklistRow tests, from 2px above
            // the row to 10px below its top.
            if (i == hoveredChecklistRow(mouseX, mouseY)) gui.fill(8, y - 2, width - 8, y + 14 - 4, 0xFF252545);
            int box = 0xFF2A2A4A;
            gui.fill(12, y, 22, y + 10, checked ? 0xFF22C55E : box);
            if (checked) DrawStringCompat.draw(gui, font, "\u00a7a\u2713", 13, y - 1, 0xFF22C55E);
            DrawStringCompat.draw(gui, font, (checked ? "\u00a78" : "\u00a7f") + CHECKLIST[i], 28, y, checked ? 0xFF6B7280 : 0xFFFFFFFF);
            y += CHECKLIST_ROW;
        }

        // Publishing status pipeline
        String stage = publishingStage();
        int stageY = this.height - 98;
        DrawStringCompat.draw(gui, font, "\u00a77Publishing status:", 10, stageY, 0xFF9CA3AF);
        // The pipeline labels match publishingStage strings except Ready, which reachedStage
        // treats as reached by Ready to Publish or Published.
        drawStage(gui, font, "Draft", stage, 104, stageY);
        drawStage(gui, font, "In Review", stage, 152, stageY);
        drawStage(gui, font, "Ready", stage, 208, stageY);
        drawStage(gui, font, "Published", stage, 250, stageY);
        DrawStringCompat.draw(gui, font, "\u00a77Current: " + stageColor(stage) + stage, 10, stageY + 12, 0xFFFFFFFF);
        if (!statusMessage.isEmpty()) DrawStringCompat.draw(gui, font, "\u00a78" + statusMessage, 10, this.height - 60, 0xFF6B7280);
    }

    private void drawStage(GuiGraphics gui, Font font, String label, String current, int x, int y) {
        boolean reached = reachedStage(current, label);
        String col = reached ? "\u00a7a" : "\u00a78";
        DrawStringCompat.draw(gui, font, col + label, x, y, 0xFF9CA3AF);
        // Published is the last label, so it alone gets no trailing arrow; the arrow starts 2px
        // after the label's rendered width.
        if (!"Published".equals(label)) {
            DrawStringCompat.draw(gui, font, "\u00a78\u2192", x + font.width(label) + 2, y, 0xFF6B7280);
        }
    }

    private static boolean reachedStage(String current, String label) {
        // A label counts as reached when the current stage is that label or a later one; e.g. In
        // Review marks Draft and In Review as reached.
        return switch (label) {
            case "Draft" -> true;
            case "In Review" -> !"Draft".equals(current);
            case "Ready" -> "Ready to Publish".equals(current) || "Published".equals(current);
            case "Published" -> "Published".equals(current);
            default -> false;
        };
    }

    /**
     * Returns a formatting-code prefix for the stage text; any stage not listed, Draft included,
     * gets the default code.
     */
    private static String stageColor(String stage) {
        return switch (stage) {
            case "Published" -> "\u00a7a";
            case "Ready to Publish" -> "\u00a7e";
            case "In Review" -> "\u00a76";
            default -> "\u00a78";
        };
    }

    private int hoveredChecklistRow(double mx, double my) {
        // Uses the same x bounds as the highlight fill, so the pointer must be inside the drawn
        // row band.
        if (mx < 8 || mx > width - 8) return -1;
        int row = (int) Math.floor((my - CHECKLIST_TOP) / CHECKLIST_ROW);
        return (row >= 0 && row < CHECKLIST.length) ? row : -1;
    }

    public int doneCount() { return done.size(); }

    /**
     * Returns a new list in check order, so callers cannot modify the set through it.
     */
    public List<Integer> doneIndices() { return new ArrayList<>(done); }
}
