/*
 * Lets the user rearrange HUD elements as labelled boxes on a plain backdrop. Each frame the
 * renderer reads every element's position and visibility from the shared HudElementManager and
 * draws the box that rectFor computes. A press picks the topmost box through hitTest, and a left
 * press records the grab in draggingId, dragOffX and dragOffY. Each drag event then writes a
 * clamped, optionally snapped position back to the layout as fractions of the screen size, and the
 * release ends the drag. Toolbar buttons toggle snapping and the grid, reset or save the layout,
 * and close; closing also saves before returning to the parent screen.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.feature.hud.HudLayout;

import java.util.List;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Box-based HUD editor.
 *
 * Each element is a semi-transparent panel that:
 *   - shows its label
 *   - is highlighted while being dragged and dimmed when hidden
 *   - left-drag moves it (snaps to a grid when {@code snapToGrid} is on)
 *   - right-click toggles visible / hidden
 *
 * Positions and visibility are changed through HudLayout.
 */
public class HeroHudEditorScreen extends class_437 {

    private final class_437 parent;
    /**
     * Obtained once at construction; every position and visibility read or write in this screen
     * goes through this one instance.
     */
    private final HudElementManager hud = HudElementManager.get();

    private boolean snapToGrid = true;
    private boolean showGrid   = true;
    /**
     * Pixel spacing for both the drawn grid lines and snapping; a drag position of 13 snaps to
     * round(13/8)*8 = 16.
     */
    private int     gridSize   = 8;

    /** ID of the element currently being dragged (null = none). */
    private String draggingId = null;
    /**
     * Distance from the grabbed box's top-left corner to the cursor at press time, subtracted on
     * each drag so the box keeps its place under the cursor instead of jumping its corner to it.
     */
    private int    dragOffX, dragOffY;

    /**
     * Height of the top band; it is also used as the height of the bottom band when drawing and
     * when filtering presses.
     */
    private static final int HEADER_H   = 28;
    /**
     * Used to place the buttons 4 px into the bottom band and to bound how low a box may be
     * dragged.
     */
    private static final int TOOLBAR_H  = 28;
    /**
     * Fixed height of every element box; rectFor and the drag clamp both use it to keep boxes
     * above the toolbar.
     */
    private static final int BOX_H      = 16;

    public HeroHudEditorScreen(class_437 parent) {
        super(class_2561.method_43470("HUD Editor"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Hands the current width and height to the manager every time the widgets are built,
        // including each rebuild.
        hud.updateScreenSize(this.field_22789, this.field_22790);

        method_37063(class_4185.method_46430(
                class_2561.method_43470("Snap: " + (snapToGrid ? "ON" : "OFF")), b -> {
                    snapToGrid = !snapToGrid;
                    // Button labels are fixed when the button is created, so toggling rebuilds all
                    // widgets to show the new ON/OFF text.
                    rebuild();
                })
                .method_46433(8, this.field_22790 - TOOLBAR_H + 4)
                .method_46437(74, 20).method_46431());

        method_37063(class_4185.method_46430(
                class_2561.method_43470("Grid: " + (showGrid ? "ON" : "OFF")), b -> {
                    showGrid = !showGrid;
                    rebuild();
                })
                .method_46433(8 + 80, this.field_22790 - TOOLBAR_H + 4)
                .method_46437(74, 20).method_46431());

        // Right-hand buttons are placed from the right edge: Reset at width-250, Save at width-168
        // and Close at width-88, so Close's 80 px ends 8 px from the edge.
        method_37063(class_4185.method_46430(
                class_2561.method_43470("Reset"), b -> { hud.reset(); rebuild(); })
                .method_46433(this.field_22789 - 250, this.field_22790 - TOOLBAR_H + 4)
                .method_46437(74, 20).method_46431());

        method_37063(class_4185.method_46430(
                class_2561.method_43470("Save"), b -> { hud.save(); rebuild(); })
                .method_46433(this.field_22789 - 168, this.field_22790 - TOOLBAR_H + 4)
                .method_46437(74, 20).method_46431());

        method_37063(class_4185.method_46430(
                class_2561.method_43470("Close"), b -> this.method_25419())
                .method_46433(this.field_22789 - 88, this.field_22790 - TOOLBAR_H + 4)
                .method_46437(80, 20).method_46431());
    }

    private void rebuild() {
        // Removes the existing widgets before re-running the init method, so the buttons are
        // created afresh with current labels instead of being added a second time.
        this.method_37067();
        this.method_25426();
    }

    @Override
    public void method_25419() {
        // Saves on close, so edits persist even when Save was never pressed; the drag is cleared
        // before switching to the parent screen.
        hud.save();
        draggingId = null;
        this.field_22787.method_1507(parent != null ? parent : null);
    }

    @Override
    public void method_25394(class_332 gui, int mouseX, int mouseY, float delta) {
        // Draw order matters: backdrop and grid first, then the boxes, then the header and bottom
        // bands on top so any box overlapping them is covered, and the superclass pass last so the
        // buttons appear above the bands.
        super.method_25420(gui, mouseX, mouseY, delta);

        // Backdrop
        gui.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF0A0A0F);
        gui.method_25294(0, HEADER_H, this.field_22789, this.field_22790 - HEADER_H, 0x55000000);

        // Optional grid
        if (showGrid) {
            for (int gx = 0; gx < this.field_22789; gx += gridSize) {
                gui.method_25294(gx, HEADER_H, gx + 1, this.field_22790 - HEADER_H, 0x14FFFFFF);
            }
            // Horizontal lines start at HEADER_H and step by gridSize: 28, 36, 44 and so on.
            for (int gy = HEADER_H; gy < this.field_22790 - HEADER_H; gy += gridSize) {
                gui.method_25294(0, gy, this.field_22789, gy + 1, 0x14FFFFFF);
            }
        }

        // Draw each element box
        for (HudElementManager.HudElement el : hud.elements()) {
            HudLayout.HudPosition pos = hud.layout().get(el.id());
            // Elements without a layout entry are skipped by the renderer.
            if (pos == null) continue;
            Box r = rectFor(el);
            boolean hidden = !pos.visible;
            boolean hover  = r.contains(mouseX, mouseY);
            boolean active = el.id().equals(draggingId);

            // Fill priority is dragging, then hidden, then hovered, then default; a hidden box
            // under the cursor keeps the hidden fill.
            int fill   = active ? 0xB07C3AED : hidden ? 0x66FFFFFF : hover ? 0xA0A78BFA : 0x807C3AED;
            gui.method_25294(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), fill);
            int border = active ? 0xFFA78BFA : hidden ? 0xFF707090 : 0xFF3A3A5A;

            // Four 1 px strips trace the edges just inside the box rectangle.
            gui.method_25294(r.x(), r.y(), r.x() + r.w(), r.y() + 1, border);
            gui.method_25294(r.x(), r.y() + r.h() - 1, r.x() + r.w(), r.y() + r.h(), border);
            gui.method_25294(r.x(), r.y(), r.x() + 1, r.y() + r.h(), border);
            gui.method_25294(r.x() + r.w() - 1, r.y(), r.x() + r.w(), r.y() + r.h(), border);

            String label = hidden ? "§8" + el.name() + " §7(hidden)" : "§f" + el.name();
            DrawStringCompat.draw(gui, field_22793, class_2561.method_43470(label),
                    r.x() + 4, r.y() + 4, hidden ? 0xFF6B7280 : 0xFFFFFFFF);
        }

        // Header and toolbar backdrop
        gui.method_25294(0, 0, this.field_22789, HEADER_H, 0xFF0A0A0F);
        gui.method_25294(0, this.field_22790 - HEADER_H, this.field_22789, this.field_22790, 0xFF0A0A0F);
        gui.method_25294(0, HEADER_H - 1, this.field_22789, HEADER_H, 0xFF2A2A4A);
        gui.method_25294(0, this.field_22790 - HEADER_H,
                this.field_22789, this.field_22790 - HEADER_H + 1, 0xFF2A2A4A);

        DrawStringCompat.draw(gui, field_22793, class_2561.method_43470("§lHUD Editor"), 10, 5, 0xFF7C3AED);
        DrawStringCompat.draw(gui, field_22793,
                class_2561.method_43470("§7Drag = move · Right-click = toggle · " + hud.elements().size() + " elements"),
                10, 16, 0xFF6B7280);

        super.method_25394(gui, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int button = event.method_74245();
        // Presses in the top band (y <= 28) or the bottom band go straight to the superclass,
        // which is how the toolbar buttons receive their clicks.
        if (mouseY <= HEADER_H || mouseY >= this.field_22790 - HEADER_H) {
            return super.method_25402(event, doubleClick);
        }

        HudElementManager.HudElement hit = hitTest(mouseX, mouseY);
        if (hit == null) {
            return super.method_25402(event, doubleClick);
        }
        if (button == 0) {
            Box r = rectFor(hit);
            draggingId = hit.id();
            // For example, a box at x 40 grabbed at mouse x 55 gives dragOffX 15.
            dragOffX = (int) mouseX - r.x();
            dragOffY = (int) mouseY - r.y();
            return true;
        }
        if (button == 1) {
            // A right press flips visibility and does not start a drag.
            hud.layout().toggle(hit.id());
            return true;
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        if (draggingId != null) {
            // Looks the element up by id on each drag event; if it is not found the event passes
            // to the superclass.
            HudElementManager.HudElement el = hud.byId(draggingId);
            if (el != null) {
                Box r = rectFor(el);
                int px = (int) mouseX - dragOffX;
                int py = (int) mouseY - dragOffY;
                int maxX = Math.max(0, this.field_22789 - r.w());
                int minY = HEADER_H + 1;
                // Keeps the box 1 px above the toolbar; with height 240 this is 240-28-16-1 = 195,
                // and Math.max keeps the range non-empty on very short screens.
                int maxY = Math.max(minY, this.field_22790 - TOOLBAR_H - BOX_H - 1);
                px = clamp(px, 0, maxX);
                py = clamp(py, minY, maxY);
                // Snapping follows the first clamp and is clamped again, because rounding can step
                // past a limit: px 13 becomes 16, py 29 becomes 32.
                if (snapToGrid) {
                    px = clamp(Math.round((float) px / gridSize) * gridSize, 0, maxX);
                    py = clamp(Math.round((float) py / gridSize) * gridSize, minY, maxY);
                }
                // Stored as fractions of the screen size, so px 16 on a 320-wide screen is saved
                // as 0.05.
                hud.layout().set(draggingId, (float) px / this.field_22789, (float) py / this.field_22790);
                return true;
            }
        }
        return super.method_25403(event, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Every release ends the drag, whichever button it was.
        draggingId = null;
        return super.method_25406(event);
    }

    // ---- hit testing ----

    private HudElementManager.HudElement hitTest(double mouseX, double mouseY) {
        List<HudElementManager.HudElement> elements = hud.elements();
        // Iterate in reverse so later (top) elements win
        for (int i = elements.size() - 1; i >= 0; i--) {
            HudElementManager.HudElement el = elements.get(i);
            if (rectFor(el).contains(mouseX, mouseY)) return el;
        }
        return null;
    }

    private Box rectFor(HudElementManager.HudElement el) {
        // Width fits the label plus 18 px of padding but is never below 70: a 40 px name gives 70,
        // a 60 px name gives 78.
        int w = Math.max(70, field_22793.method_1727(el.name()) + 18);
        // Clamps to the same ranges the drag handler uses, so a stored position outside the work
        // area still yields a box inside it.
        int px = clamp(hud.getX(el.id()), 0, Math.max(0, this.field_22789 - w));
        int minY = HEADER_H + 1;
        int py = clamp(hud.getY(el.id()), minY, Math.max(minY, this.field_22790 - TOOLBAR_H - BOX_H - 1));
        return new Box(px, py, w, BOX_H);
    }

    private record Box(int x, int y, int w, int h) {
        boolean contains(double mx, double my) {
            // Both edges are inclusive, so a 70 px wide box accepts 71 columns of mouse positions.
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
    }

    /**
     * When min exceeds max the result is min; callers prevent that by raising the upper bound with
     * Math.max.
     */
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }
}
