/*
 * Client-side screen that lists the macros held by MacroService and drives recording, playback,
 * deletion and saving through a row of footer buttons. Each action sets a status string, and most
 * then call rebuild, which clears the widgets and reruns init. Init calls loadMacros, refreshes
 * the visible list, drops a selection whose id no longer resolves and re-clamps the scroll
 * position. Clicks and hover map a y position to a list index through rowAt, which adds
 * scrollOffset. renderHero draws only the rows from scrollOffset onward that fit between LIST_TOP
 * and the bottom gap.
 */
package com.mivetix.mod.screen;

import com.mivetix.core.command.CommandMacroRecorder.Macro;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.command.MacroService;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public class HeroMacroScreen extends InputCompatScreen {

    /**
     * Pixel step between rows, shared by drawing and hit testing so that clicks land on the row
     * drawn there.
     */
    private static final int ROW_HEIGHT = 18;
    /**
     * Y of the first row's text; the list background starts 4 pixels above it.
     */
    private static final int LIST_TOP = 62;
    /**
     * The list ends this far above the bottom edge; the footer buttons at height - 40 sit inside
     * this gap.
     */
    private static final int LIST_BOTTOM_GAP = 52;

    private MacroService macros;
    /**
     * Selection is kept as a macro id rather than a row index, so it survives rebuilds; init
     * clears it when the id no longer resolves.
     */
    private String selectedId;
    /**
     * Read by renderHero every frame, so changing it alone is enough to update the screen without
     * a rebuild.
     */
    private String status = "Idle";
    private List<Macro> visible = List.of();
    /**
     * Index into visible of the first drawn row, kept within 0..size - maxVisibleRows by
     * clampScroll.
     */
    private int scrollOffset = 0;

    public HeroMacroScreen() {
        super(Component.literal("Macro Manager"));
    }

    @Override
    protected void init() {
        macros = MacroService.get();
        // Runs on every rebuild too, so the list reflects the service after each action.
        macros.loadMacros();
        visible = macros.macros();
        // Dropping a stale id keeps the highlight and the Play and Delete buttons from pointing at
        // a removed macro.
        if (selectedId != null && macros.macro(selectedId).isEmpty()) {
            selectedId = null;
        }
        // Re-clamped after the list refreshes, because a deletion or a smaller window can leave
        // the offset past the end.
        clampScroll();

        Minecraft mc = Minecraft.getInstance();
        int footerY = height - 40;
        addRenderableWidget(Button.builder(Component.literal("Record"), btn -> record())
                .pos(10, footerY).size(60, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Stop Rec"), btn -> stopRecording())
                .pos(74, footerY).size(60, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Play"), btn -> play())
                .pos(138, footerY).size(50, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Stop"), btn -> stopPlayback())
                .pos(192, footerY).size(50, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Delete"), btn -> deleteSelected())
                .pos(246, footerY).size(58, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Save"), btn -> saveMacros())
                .pos(308, footerY).size(48, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), btn -> McCompat.setScreen(mc, null))
                .pos(width - 60, footerY).size(50, 20).build());
    }

    private void record() {
        if (!MacroService.isFeatureEnabled()) {
            status = "Macros are disabled - turn the Macros feature back on";
            rebuild();
            return;
        }
        // Derived from the count: with 3 stored macros the new one is "Macro 4".
        String name = "Macro " + (macros.macroCount() + 1);
        // A false result is reported as a recording already in progress.
        if (macros.startRecording(name)) {
            status = "Recording: " + name + "...";
        } else {
            status = "Already recording - press Stop Rec first";
        }
        rebuild();
    }

    private void stopRecording() {
        Optional<Macro> macro = macros.stopRecording();
        status = "Idle";
        if (macro.isPresent()) {
            Macro saved = macro.get();
            selectedId = saved.id();
            NotificationManager.success("Saved macro \"" + saved.name() + "\" (" + saved.commands().size() + " actions)");
            status = "Saved: " + saved.name();
        } else {
            status = "Nothing to stop - press Record first";
        }
        rebuild();
    }

    private void play() {
        // The checks run in order: selection, active playback, existence, then the feature flag.
        // The first two only change the status text.
        if (selectedId == null) {
            status = "Select a macro to play";
            return;
        }
        if (macros.isPlaying()) {
            status = "Already playing - press Stop first";
            return;
        }
        Optional<Macro> macro = macros.macro(selectedId);
        if (macro.isEmpty()) {
            status = "Selected macro no longer exists";
            rebuild();
            return;
        }
        if (!MacroService.isFeatureEnabled()) {
            status = "Macros are disabled - turn the Macros feature back on";
            rebuild();
            return;
        }
        macros.play(selectedId);
        status = "Playing: " + macro.get().name() + "...";
        rebuild();
    }

    private void stopPlayback() {
        macros.stopPlayback();
        status = "Idle";
        rebuild();
    }

    private void deleteSelected() {
        if (selectedId == null) {
            status = "Select a macro to delete";
            return;
        }
        Optional<Macro> macro = macros.macro(selectedId);
        // The deletion is reported only when the lookup and the delete both succeed; the selection
        // is cleared either way.
        if (macro.isPresent() && macros.delete(selectedId)) {
            NotificationManager.info("Deleted macro \"" + macro.get().name() + "\"");
            status = "Deleted: " + macro.get().name();
        }
        selectedId = null;
        rebuild();
    }

    private void saveMacros() {
        boolean ok = macros.saveMacros();
        // The count is read after saving, so it shows how many macros the save covered.
        status = ok ? "Macros saved (" + macros.macroCount() + ")" : "Save failed - see log";
        if (ok) NotificationManager.success("Macro library saved");
        rebuild();
    }

    private void rebuild() {
        // Clearing first is needed because init adds every button again; without it, duplicate
        // widgets would stack up.
        clearWidgets();
        init();
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only the left button selects a row.
        if (button != 0) return;
        int row = rowAt(mouseY);
        // rowAt can return -1 or an index past the end when the click is below the last macro.
        if (row >= 0 && row < visible.size()) {
            selectedId = visible.get(row).id();
            status = "Selected: " + visible.get(row).name();
            rebuild();
            return;
        }
    }

    private int rowAt(double mouseY) {
        // Worked example: mouseY 100 with scrollOffset 0 gives (100 - 62) / 18 = 2, the third
        // macro. The result is a list index, not a screen row.
        if (mouseY < LIST_TOP || mouseY >= height - LIST_BOTTOM_GAP) return -1;
        return (int) ((mouseY - LIST_TOP) / ROW_HEIGHT) + scrollOffset;
    }

    private void clampScroll() {
        // With height 240, maxVisibleRows is (240 - 62 - 52) / 18 = 7; with 10 macros the offset
        // is capped at 3.
        int max = Math.max(0, visible.size() - maxVisibleRows());
        scrollOffset = Math.min(Math.max(0, scrollOffset), max);
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        // One row per event; a positive amount scrolls toward the top.
        scrollOffset -= (int) Math.signum(amount);
        clampScroll();
    }

    private int maxVisibleRows() {
        // At least one row, so the clamp and the draw loop still work on very short windows.
        return Math.max(1, (height - LIST_TOP - LIST_BOTTOM_GAP) / ROW_HEIGHT);
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        // Base rendering comes first so the text and fills below are drawn on top of it.
        renderSuperHero(gui, mouseX, mouseY, delta);

        Font font = net.minecraft.client.Minecraft.getInstance().font;
        DrawStringCompat.draw(gui, font, "§l§dMacro Manager", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, "§7" + macros.macroCount() + " macros · click a row to select",
                10, 20, 0xFF9CA3AF);

        // Recording takes priority over playing for the colour: red, then yellow, else grey.
        String statusColor = macros.isRecording() ? "§c" : (macros.isPlaying() ? "§e" : "§7");
        String statusLine = statusColor + "Status: " + status;
        if (macros.isRecording())
            statusLine += " §7(" + macros.recorder().getRecordingDuration() + "ms)";
        DrawStringCompat.draw(gui, font, statusLine, 10, 36, 0xFFFFFFFF);

        // macro list
        int listBottom = height - LIST_BOTTOM_GAP;
        gui.fill(8, LIST_TOP - 4, width - 8, listBottom, 0xFF16162A);
        // A one-pixel line along the top edge of the list background.
        gui.fill(8, LIST_TOP - 4, width - 8, LIST_TOP - 3, 0xFF2A2A4A);

        if (visible.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§7No macros recorded yet - press Record",
                    14, LIST_TOP, 0xFF6B7280);
        } else {
            int rows = maxVisibleRows();
            for (int i = 0; i < rows; i++) {
                int index = scrollOffset + i;
                // Stops early when fewer macros remain than there are rows on screen.
                if (index >= visible.size()) break;
                Macro macro = visible.get(index);
                // Comparing from macro.id() means a null selectedId just yields false.
                boolean selected = macro.id().equals(selectedId);
                int y = LIST_TOP + i * ROW_HEIGHT;
                if (selected) {
                    // The highlight runs from 2 pixels above the text to 4 pixels short of the
                    // next row, leaving a gap; the second fill is a 3-pixel accent bar on the
                    // left.
                    gui.fill(9, y - 2, width - 9, y + ROW_HEIGHT - 4, 0xFF252545);
                    gui.fill(9, y - 2, 12, y + ROW_HEIGHT - 4, 0xFF7C3AED);
                } else if (index == hoveredRow(mouseX, mouseY)) {
                    gui.fill(9, y - 2, width - 9, y + ROW_HEIGHT - 4, 0xFF1E1E35);
                }
                String name = macro.name() == null || macro.name().isBlank() ? "(unnamed)" : macro.name();
                DrawStringCompat.draw(gui, font, (selected ? "§b" : "§f") + name, 18, y, 0xFFFFFFFF);
                String detail = macro.commands().size() + " actions · " + macro.totalDurationMs() + "ms";
                // The text is right-aligned 14 pixels from the edge, measured without the colour
                // prefix.
                DrawStringCompat.draw(gui, font, "§7" + detail,
                        width - 14 - font.width(detail), y, 0xFF6B7280);
            }
            // Range example: offset 3, 7 rows and 10 macros show "4-10 of 10".
            if (visible.size() > rows) {
                DrawStringCompat.draw(gui, font, "§8" + (scrollOffset + 1) + "-"
                                + Math.min(visible.size(), scrollOffset + rows) + " of " + visible.size(),
                        10, listBottom + 2, 0xFF6B7280);
            }
        }

        DrawStringCompat.draw(gui, font, "§8Some macros may trigger anti-cheat on multiplayer servers",
                10, 48, 0xFF6B7280);
    }

    private int hoveredRow(double mouseX, double mouseY) {
        // Hover also requires x to be inside the list's 9-pixel margins, while clicks in onPress
        // check only y.
        if (mouseX < 9 || mouseX > width - 9) return -1;
        return rowAt(mouseY);
    }

}
