/*
 * Shows the screenshots listed by ScreenshotManager as a scrollable grid of colored tiles with
 * filenames and sizes, with buttons to capture, delete, open the folder and refresh. The grid
 * geometry comes from cols() and rows(), which both onPress and renderHero use, so clicks land on
 * the tiles that are drawn. selectedIndex and scrollOffset are shared by the input handlers, the
 * actions and the renderer. Actions that change the gallery call clampScroll to pull the offset
 * back into range before they rebuild the widgets. Exceptions from the manager become
 * notifications instead of propagating.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.screenshot.ScreenshotManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.awt.Desktop;
import java.io.File;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Screenshot Studio — capture, gallery with thumbnails, delete, open folder.
 */
@Environment(EnvType.CLIENT)
public class HeroScreenshotScreen extends InputCompatScreen {

    /**
     * Each tile slot is 78 by 66 px; the drawn box is 6 px narrower and 18 px shorter, leaving
     * room for the two label lines below it.
     */
    private static final int CELL_W = 78;
    private static final int CELL_H = 66;
    /**
     * Y of the selection info bar; the first tile row starts 14 px below it.
     */
    private static final int GRID_TOP = 36;

    private final ScreenshotManager manager = ScreenshotManager.get();
    /**
     * Index into the whole gallery, not the visible page; -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    private int scrollOffset; // index of the first visible entry

    public HeroScreenshotScreen() {
        super(Component.literal("Screenshot Studio"));
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        // A single button row 40 px above the bottom.
        int by = height - 40;

        addRenderableWidget(Button.builder(Component.literal("§aCapture"), b -> capture())
                .pos(10, by).size(70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("§cDelete"), b -> deleteSelected())
                .pos(86, by).size(70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("§eOpen Folder"), b -> openFolder())
                .pos(162, by).size(80, 20).build());
        addRenderableWidget(Button.builder(Component.literal("§bRefresh"), b -> refresh())
                .pos(248, by).size(70, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Close"), b -> McCompat.setScreen(mc, null))
                .pos(width - 60, 5).size(50, 20).build());
    }

    // ── Actions ─────────────────────────────────────────────────────────────

    private void capture() {
        try {
            // Exceptions from capture are caught below and shown as an error notification.
            ScreenshotManager.ScreenshotEntry entry = manager.capture();
            NotificationManager.success("Saved " + entry.filename()
                    + " (" + ScreenshotManager.formatBytes(entry.sizeBytes()) + ")");
            // Selects the first gallery entry and scrolls back to the top after a capture.
            selectedIndex = 0;
            scrollOffset = 0;
            rebuildWidgets();
        } catch (Exception e) {
            NotificationManager.error("Capture failed: " + e.getMessage());
        }
    }

    private void deleteSelected() {
        // Rejects no selection (-1) and any index past the current gallery size.
        if (selectedIndex < 0 || selectedIndex >= manager.gallerySize()) {
            NotificationManager.warning("Select a screenshot first");
            return;
        }
        List<ScreenshotManager.ScreenshotEntry> gallery = manager.getGallery();
        // A second bound check against the list that was actually fetched, in case the size
        // differs from the earlier gallerySize call.
        if (selectedIndex >= gallery.size()) return;
        ScreenshotManager.ScreenshotEntry entry = gallery.get(selectedIndex);
        try {
            manager.delete(entry);
            NotificationManager.info("Deleted " + entry.filename());
            // After the last entry is removed, the selection moves to the new last one; an emptied
            // gallery gives -1.
            if (selectedIndex >= manager.gallerySize()) selectedIndex = manager.gallerySize() - 1;
            // The gallery shrank, so the offset may now point past the last valid page.
            clampScroll();
            rebuildWidgets();
        } catch (Exception e) {
            NotificationManager.error("Delete failed: " + e.getMessage());
        }
    }

    private void openFolder() {
        boolean opened = false;
        try {
            File dir = manager.getDirectory().toFile();
            // Opens the directory in the desktop file browser through java.awt.Desktop when the
            // platform supports the OPEN action.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(dir);
                opened = true;
            }
        } catch (Throwable ignored) { /* headless / unsupported — fall through */ }
        if (!opened) {
            try {
                // The fallback launches the explorer command on the directory; success only means
                // the process started.
                new ProcessBuilder("explorer", manager.getDirectory().toString()).start();
                opened = true;
            } catch (Throwable ignored) { }
        }
        if (opened) {
            NotificationManager.info("Opening " + manager.getDirectory());
        } else {
            NotificationManager.warning("Could not open folder: " + manager.getDirectory());
        }
    }

    private void refresh() {
        // Rescans through the manager, then clamps because the file count may have dropped.
        manager.refresh();
        clampScroll();
        rebuildWidgets();
        NotificationManager.info("Gallery refreshed (" + manager.gallerySize() + " screenshots)");
    }

    // ── Input ───────────────────────────────────────────────────────────────

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        if (button != 0) return;
        int cols = cols();
        int rows = rows();
        // Centers the grid: at width 400 with 4 columns, 312 px of tiles leave 88 px, so the grid
        // starts at x 44.
        int gridLeft = (width - cols * CELL_W) / 2;
        int gridBottom = height - 48;

        List<ScreenshotManager.ScreenshotEntry> gallery = manager.getGallery();
        for (int r = 0; r < rows; r++) {
            int cellY = GRID_TOP + 14 + r * CELL_H;
            // Only the box area counts; the lower 14 px of each row, where the labels sit, is
            // ignored.
            if (mouseY < cellY || mouseY >= cellY + CELL_H - 14) continue;
            for (int c = 0; c < cols; c++) {
                int cellX = gridLeft + c * CELL_W;
                // The 4 px at the right of each slot are a gap, not part of the tile.
                if (mouseX < cellX || mouseX >= cellX + CELL_W - 4) continue;
                // Maps the clicked cell to a gallery index through the scroll offset; offset 8,
                // row 1 and column 2 with 4 columns give 14.
                int index = scrollOffset + r * cols + c;
                // A click on an empty cell past the end returns without changing the selection.
                if (index < gallery.size()) selectedIndex = index;
                return;
            }
        }
        if (mouseY > gridBottom) return;
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        // Moves one row per scroll event whatever the wheel magnitude; positive amounts move
        // toward the start.
        scrollOffset -= (int) Math.signum(amount) * cols();
        clampScroll();
    }

    private void clampScroll() {
        int total = manager.gallerySize();
        int visible = rows() * cols();
        int maxOffset = Math.max(0, total - visible);
        // Rounds an unaligned offset up to the next row start, so 5 with 4 columns becomes 8; a
        // negative offset becomes 0.
        if (scrollOffset % cols() != 0) {
            scrollOffset = scrollOffset < 0 ? 0 : ((scrollOffset + cols() - 1) / cols()) * cols();
        }
        // Then bounds it to 0 through total minus visible tiles; 20 files with 8 visible allow
        // offsets up to 12.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
    }

    private int cols() {
        // At least 2 columns; width 400 gives 380 / 78 = 4.
        return Math.max(2, (width - 20) / CELL_W);
    }

    private int rows() {
        // Height between the top of the tile area and the footer at height - 48; height 300 leaves
        // 202 px, which holds 3 rows.
        int usable = height - 48 - GRID_TOP - 14;
        return Math.max(1, usable / CELL_H);
    }

    // ── Render ──────────────────────────────────────────────────────────────

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);

        Font font = Minecraft.getInstance().font;

        gui.fill(0, 0, width, 30, 0xFF0A0A0F);
        gui.fill(0, 30, width, height, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, font, "§l§dMiveTix", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, "§7Screenshot Studio · " + manager.getDirectory(),
                10, 16, 0xFF6B7280);

        List<ScreenshotManager.ScreenshotEntry> gallery = manager.getGallery();
        int cols = cols();
        int rows = rows();
        int gridLeft = (width - cols * CELL_W) / 2;

        if (gallery.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§7No screenshots yet · press Capture",
                    width / 2 - 80, height / 2, 0xFF6B7280);
        }

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int index = scrollOffset + r * cols + c;
                // Ends the current row at the first missing entry; later rows start at higher
                // indices and end at once too.
                if (index >= gallery.size()) break;
                ScreenshotManager.ScreenshotEntry entry = gallery.get(index);
                int x = gridLeft + c * CELL_W;
                int y = GRID_TOP + 14 + r * CELL_H;
                int boxW = CELL_W - 6;
                int boxH = CELL_H - 18;
                boolean selected = index == selectedIndex;
                // Hover tests only the box, the same region the tint overlay covers.
                boolean hovered = mouseX >= x && mouseX < x + boxW && mouseY >= y && mouseY < y + boxH;

                // The tile color is whatever thumbnailColor returns for the filename; the
                // translucent overlay drawn next brightens selected or hovered tiles.
                int fill = ScreenshotManager.thumbnailColor(entry.filename());
                gui.fill(x, y, x + boxW, y + boxH, fill);
                // tint overlay
                gui.fill(x, y, x + boxW, y + boxH, selected ? 0x60FFFFFF : (hovered ? 0x30FFFFFF : 0x20000000));
                // border
                gui.fill(x - 1, y - 1, x + boxW + 1, y, selected ? 0xFF7C3AED : 0xFF3A3A5A);
                // Four 1-pixel strips around the box form the border, purple when selected.
                gui.fill(x - 1, y + boxH, x + boxW + 1, y + boxH + 1, selected ? 0xFF7C3AED : 0xFF3A3A5A);
                gui.fill(x - 1, y, x, y + boxH, selected ? 0xFF7C3AED : 0xFF3A3A5A);
                gui.fill(x + boxW, y, x + boxW + 1, y + boxH, selected ? 0xFF7C3AED : 0xFF3A3A5A);

                String label = truncate(entry.filename(), 12);
                DrawStringCompat.draw(gui, font, "§f" + label, x, y + boxH + 2, 0xFFFFFFFF);
                DrawStringCompat.draw(gui, font,
                        "§8" + ScreenshotManager.formatBytes(entry.sizeBytes()),
                        x, y + boxH + 11, 0xFF6B7280);
            }
        }

        // Scroll indicator
        int visible = rows * cols;
        // Shown only when the gallery holds more entries than fit; the range is 1-based, so offset
        // 8 of 20 files with 12 visible reads "9-20 of 20".
        if (gallery.size() > visible) {
            DrawStringCompat.draw(gui, font,
                    "§8" + (scrollOffset + 1) + "-" + Math.min(scrollOffset + visible, gallery.size())
                            + " of " + gallery.size() + " · scroll",
                    width - 160, GRID_TOP, 0xFF6B7280);
        }

        // Selected info bar
        if (selectedIndex >= 0 && selectedIndex < gallery.size()) {
            ScreenshotManager.ScreenshotEntry entry = gallery.get(selectedIndex);
            int py = GRID_TOP;
            // The bar is drawn after the tiles at GRID_TOP, above the first tile row.
            gui.fill(0, py, width, py + 12, 0xFF16162A);
            DrawStringCompat.draw(gui, font, "§6Selected: §f" + entry.filename(),
                    10, py + 2, 0xFFB0B0C0);
            DrawStringCompat.draw(gui, font,
                    "§7Size: §f" + ScreenshotManager.formatBytes(entry.sizeBytes())
                            + "  §7Date: §f" + entry.time(),
                    width / 2 - 40, py + 2, 0xFF9CA3AF);
        }

        // Footer stats
        int footerY = height - 48;
        // A one-pixel divider on the height - 48 line that rows() treats as the bottom of the
        // grid.
        gui.fill(0, footerY, width, footerY + 1, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, font,
                "§7Files: §f" + manager.gallerySize()
                        + "  §7Total: §f" + ScreenshotManager.formatBytes(manager.totalSizeBytes())
                        + "  §7Session captures: §f" + manager.sessionCaptureCount(),
                10, footerY + 4, 0xFF9CA3AF);
    }

    private static String truncate(String s, int max) {
        // Keeps max - 1 characters plus an ellipsis, so the label is max characters long; null and
        // short names pass through unchanged.
        return s != null && s.length() > max ? s.substring(0, max - 1) + "…" : s;
    }

}
