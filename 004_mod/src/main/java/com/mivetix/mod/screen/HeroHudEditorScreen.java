/*
 * Lets the player move, rescale, hide and fade HUD elements on a mock viewport, writing every
 * change straight into the HudLayout held by the shared HudElementManager. Mouse presses pick
 * either a corner handle or an element box, drags then move or rescale it with grid and guide
 * snapping, and key presses undo, redo, nudge or switch to preview. Edits call pushHistory first
 * so HudLayoutHistory can restore the earlier layout, and a drag or resize pushes only once per
 * gesture. Toolbar and side panels are rebuilt through rebuild() whenever their state changes,
 * while renderHero redraws the boxes from the layout every frame.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.hud.HudEditorMath;
import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.feature.hud.HudLayout;
import com.mivetix.mod.feature.hud.HudLayoutHistory;
import com.mivetix.mod.feature.hud.HudLayoutProfiles;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.web.PlanService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * HUD editor.
 *
 * Drag boxes to move; drag a corner handle to resize. Snap-to-grid (8px) is on by
 * default, the grid is drawn as thin lines, alignment guides snap to screen edges /
 * center / other elements, and a live position readout chip follows the dragged box.
 * Undo snapshots support Ctrl+Z, redo Ctrl+Shift+Z / Ctrl+Y. Layout profiles can be
 * saved / loaded by name. Preview mode hides chrome so players can see the HUD positions.
 *
 * While dragging or resizing, guides appear for edge/center/screen-center alignment,
 * the snap pulls to them, and a small chip shows the active guide values.
 */
public class HeroHudEditorScreen extends InputCompatScreen {

    /**
     * Height of the top band; element boxes are kept at least one pixel below it, and presses at
     * or above it are ignored.
     */
    private static final int HEADER_H = 28;
    private static final int TOOLBAR_H = 28;
    private static final int BOX_H = 16;
    private static final int PROPS_W = 122;
    /**
     * Pixel tolerance passed both to guide detection and to guide snapping, so a guide that shows
     * up is also one the box can snap to.
     */
    private static final int GUIDE_TOLERANCE = 5;
    private static final int GUIDE_COLOR = 0x9022D3EE; // soft cyan
    private final Screen parent;
    /**
     * Shared manager that owns the live layout; edits here change the real HUD, and only save()
     * persists them.
     */
    private final HudElementManager hud = HudElementManager.get();
    /**
     * Undo/redo stack local to this screen instance, so history starts empty each time the editor
     * is opened.
     */
    private final HudLayoutHistory history = new HudLayoutHistory();
    private final HudLayoutProfiles profiles = HudLayoutProfiles.defaultProfiles();
    private boolean snapToGrid = true;
    private boolean showGrid   = true;
    /**
     * Spacing used for the drawn grid lines, grid snapping and the drag readout.
     */
    private int     gridSize   = 8;
    private boolean previewMode = false;
    private boolean profilePanelOpen = false;
    /**
     * Id of the element shown in the properties panel; null hides that panel and its buttons.
     */
    private String selectedId = null;
    private String draggingId = null;
    /**
     * Offset from the box's top-left corner to the grab point, kept so the box does not jump under
     * the cursor when a drag starts.
     */
    private int dragOffX, dragOffY;
    /**
     * Set once the first drag event has pushed history, making a whole drag a single undo step; a
     * click without motion pushes nothing.
     */
    private boolean dragHistoryPushed = false;
    private String resizingId = null;
    /**
     * Corner index reported by HudEditorMath.hitHandle for the current resize, or -1 when no
     * resize is in progress.
     */
    private int resizeHandle = -1;
    private boolean resizeHistoryPushed = false;
    /**
     * Guides computed during the latest drag or resize step; replaced with an empty list on
     * release so nothing is drawn while idle.
     */
    private List<HudEditorMath.Guide> activeGuides = List.of();
    private EditBox profileNameBox;
    /**
     * Empty string means no profile is chosen; it seeds the name box each time the profile panel
     * is rebuilt.
     */
    private String selectedProfile = "";

    public HeroHudEditorScreen(Screen parent) {
        super(Component.literal("HUD Editor"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Screen size is pushed to the manager before any widget or rect is built, because
        // hud.getX/getY depend on it.
        hud.updateScreenSize(width, height);
        // Preview mode gets no widgets at all, so only keys can leave it.
        if (previewMode) return;
        // Buttons sit 4 pixels into the bottom toolbar band; the left group steps by each width
        // plus 2 pixels, and the right group is anchored to the screen width.
        int toolbarY = height - TOOLBAR_H + 4;
        // The Snap and Grid toggles rebuild so their labels are re-created with the new green or
        // grey colour code.
        addRenderableWidget(Button.builder(Component.literal(snapLabel()), b -> {
            snapToGrid = !snapToGrid; rebuild();
        }).pos(8, toolbarY).size(46, 20).build());
        addRenderableWidget(Button.builder(Component.literal(gridLabel()), b -> {
            showGrid = !showGrid; rebuild();
        }).pos(56, toolbarY).size(42, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Undo"), b -> undo())
            .pos(100, toolbarY).size(40, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Redo"), b -> redo())
            .pos(142, toolbarY).size(40, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Profile"), b -> {
            profilePanelOpen = !profilePanelOpen; rebuild();
        }).pos(184, toolbarY).size(50, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Preview"), b -> setPreview(true))
            .pos(236, toolbarY).size(54, 20).build());
        // History is pushed before the reset so the reset itself can be undone.
        addRenderableWidget(Button.builder(Component.literal("Reset"), b -> {
            pushHistory(); hud.reset(); rebuild();
        }).pos(width - 200, toolbarY).size(48, 20).build());
        // Saves without closing; the same save and report also happen in onClose.
        addRenderableWidget(Button.builder(Component.literal("Save"), b -> {
            hud.save();
            PlanService.report("hud_customised");
            NotificationManager.success("HUD layout saved");
        }).pos(width - 148, toolbarY).size(48, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
            .pos(width - 96, toolbarY).size(88, 20).build());
        // Both panel builders return early when their panel is not in use, so calling them
        // unconditionally is enough.
        buildPropertiesPanel();
        buildProfilePanel();
    }

    private String snapLabel() { return snapToGrid ? "§aSnap" : "§7Snap"; }
    private String gridLabel() { return showGrid ? "§aGrid" : "§7Grid"; }

    /**
     * Adds the property buttons for the selected element in four rows 22 pixels apart, aligned
     * with the panel drawn by renderPropertiesPanel; the id is captured once so each button acts
     * on the element selected at build time.
     */
    private void buildPropertiesPanel() {
        if (selectedId == null) return;
        HudElementManager.HudElement el = hud.byId(selectedId);
        if (el == null) return;
        // Same left edge that renderPropertiesPanel uses, so buttons land inside the drawn panel.
        int px = width - PROPS_W - 6;
        int y  = HEADER_H + 20;
        addRenderableWidget(Button.builder(Component.literal("Hide"), b -> setVisible(false))
            .pos(px, y).size(54, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Visible"), b -> setVisible(true))
            .pos(px + 58, y).size(58, 18).build());
        y += 22;
        addRenderableWidget(Button.builder(Component.literal("Scale -"), b -> nudgeScale(el.id(), -0.10f))
            .pos(px, y).size(54, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Scale +"), b -> nudgeScale(el.id(), 0.10f))
            .pos(px + 58, y).size(58, 18).build());
        y += 22;
        addRenderableWidget(Button.builder(Component.literal("Alpha -"), b -> nudgeOpacity(el.id(), -0.10f))
            .pos(px, y).size(54, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Alpha +"), b -> nudgeOpacity(el.id(), 0.10f))
            .pos(px + 58, y).size(58, 18).build());
        y += 22;
        addRenderableWidget(Button.builder(Component.literal("←"), b -> nudge(el.id(), -1, 0))
            .pos(px, y).size(26, 18).build());
        addRenderableWidget(Button.builder(Component.literal("↑"), b -> nudge(el.id(), 0, -1))
            .pos(px + 30, y).size(26, 18).build());
        addRenderableWidget(Button.builder(Component.literal("↓"), b -> nudge(el.id(), 0, 1))
            .pos(px + 60, y).size(26, 18).build());
        addRenderableWidget(Button.builder(Component.literal("→"), b -> nudge(el.id(), 1, 0))
            .pos(px + 90, y).size(26, 18).build());
    }

    /**
     * Builds the name box, Save As / Load buttons and up to three profile rows inside the 92-pixel
     * band above the toolbar, the same band onPress refuses clicks in.
     */
    private void buildProfilePanel() {
        if (!profilePanelOpen) return;
        // Must match panelTop in renderProfilePanel and the band check in onPress.
        int panelTop = height - TOOLBAR_H - 92;
        int px = 8;
        int pw = Math.min(320, width - 16);
        profileNameBox = new EditBox(font, px + 4, panelTop + 6, pw - 120, 16, Component.literal("Profile name"));
        profileNameBox.setMaxLength(48);
        // The box is re-created on every rebuild, so it is refilled from selectedProfile and any
        // unsaved typing is replaced.
        profileNameBox.setValue(selectedProfile == null ? "" : selectedProfile);
        addRenderableWidget(profileNameBox);
        addRenderableWidget(Button.builder(Component.literal("Save As"), b -> saveProfile())
            .pos(px + pw - 108, panelTop + 5).size(50, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Load"), b -> loadProfile())
            .pos(px + pw - 54, panelTop + 5).size(50, 18).build());
        int rowY = panelTop + 26;
        List<String> names = profiles.list();
        if (names.isEmpty()) {
        }
        int shown = 0;
        for (String name : names) {
            // Stops after three rows, or earlier when the next 14-pixel row would run into the
            // toolbar on a short screen.
            if (shown >= 3 || rowY + 14 > height - TOOLBAR_H - 4) break;
            // Copied to a local so each lambda captures its own row's name.
            String profileName = name;
            addRenderableWidget(Button.builder(Component.literal(profileName), b -> {
                selectedProfile = profileName;
                if (profileNameBox != null) profileNameBox.setValue(profileName);
                loadProfile();
            }).pos(px + 4, rowY).size(pw - 120, 16).build());
            addRenderableWidget(Button.builder(Component.literal("§cX"), b -> deleteProfile(profileName))
                .pos(px + pw - 62, rowY).size(18, 16).build());
            rowY += 18;
            shown++;
        }
    }

    /**
     * Discards every widget and runs init() again, which is how toggles, selection changes and
     * profile actions refresh button labels and panels.
     */
    private void rebuild() {
        clearWidgets();
        // Cleared so that, if the profile panel is not rebuilt, saveProfile and loadProfile fall
        // back to selectedProfile instead of a detached box.
        profileNameBox = null;
        init();
    }

    /**
     * Entering or leaving preview also closes the profile panel, and the rebuild adds or removes
     * all widgets to match.
     */
    private void setPreview(boolean preview) {
        previewMode = preview;
        profilePanelOpen = false;
        rebuild();
    }

    /**
     * The current layout is snapshotted before a change, so callers must invoke this before
     * mutating, never after.
     */
    private void pushHistory() { history.pushBeforeChange(hud.layout()); }
    /**
     * The notification shows only when history actually had a step; the rebuild runs either way so
     * panels reflect the restored layout.
     */
    private void undo() {
        if (history.undo(hud.layout())) NotificationManager.info("HUD edit undone");
        rebuild();
    }
    private void redo() {
        if (history.redo(hud.layout())) NotificationManager.info("HUD edit redone");
        rebuild();
    }

    /**
     * Flips visibility of the selected element with an undo step; does nothing without a
     * selection.
     */
    private void toggleVisible() {
        if (selectedId == null) return;
        pushHistory();
        hud.layout().toggle(selectedId);
    }
    /**
     * Only toggles when the current flag differs, so pressing Hide on an already hidden element
     * adds no history entry.
     */
    private void setVisible(boolean visible) {
        HudLayout.HudPosition pos = selectedId == null ? null : hud.layout().get(selectedId);
        if (pos != null && pos.visible != visible) toggleVisible();
    }
    /**
     * Moves an element by whole pixels while the layout stores fractions of the screen size.
     */
    private void nudge(String id, int dx, int dy) {
        HudLayout.HudPosition pos = hud.layout().get(id);
        if (pos == null) return;
        pushHistory();
        // Each pixel becomes a fraction of the screen size, e.g. dx = 1 on a 400-pixel-wide screen
        // adds 0.0025; Math.max(1, ...) keeps a zero size from dividing by zero.
        hud.layout().set(id,
            pos.x + dx / (float) Math.max(1, hud.getScreenWidth()),
            pos.y + dy / (float) Math.max(1, hud.getScreenHeight()));
    }
    /**
     * Any clamping of the resulting scale is left to HudElementManager.setScale.
     */
    private void nudgeScale(String id, float delta) {
        pushHistory();
        hud.setScale(id, hud.getScale(id) + delta);
    }
    private void nudgeOpacity(String id, float delta) {
        pushHistory();
        hud.setOpacity(id, hud.getOpacity(id) + delta);
    }

    /**
     * Saves the live layout under the typed name, or under selectedProfile when the panel has no
     * box, and warns on a blank name.
     */
    private void saveProfile() {
        String name = profileNameBox != null ? profileNameBox.getValue() : selectedProfile;
        if (name == null || name.isBlank()) {
            NotificationManager.warning("Enter a profile name first");
            return;
        }
        if (profiles.save(name, hud.layout())) {
            // Keeps the sanitized form returned by HudLayoutProfiles rather than the raw typed
            // text.
            selectedProfile = HudLayoutProfiles.sanitize(name);
            NotificationManager.success("HUD profile '" + selectedProfile + "' saved");
            rebuild();
        } else {
            NotificationManager.error("Could not save HUD profile");
        }
    }

    /**
     * Replaces the live layout with a named profile; the name source and blank check match
     * saveProfile.
     */
    private void loadProfile() {
        String name = profileNameBox != null ? profileNameBox.getValue() : selectedProfile;
        if (name == null || name.isBlank()) {
            NotificationManager.warning("Enter a profile name first");
            return;
        }
        // History is pushed before the load so a successful load can be undone with a single step.
        pushHistory();
        if (profiles.load(name, hud.layout())) {
            selectedProfile = HudLayoutProfiles.sanitize(name);
            NotificationManager.success("HUD profile '" + selectedProfile + "' loaded");
        } else {
            NotificationManager.warning("No HUD profile named '" + name + "'");
        }
        rebuild();
    }

    /**
     * Clears selectedProfile when the deleted profile was the chosen one, so the name box is not
     * refilled with it.
     */
    private void deleteProfile(String name) {
        if (profiles.delete(name)) {
            if (name.equals(selectedProfile)) selectedProfile = "";
            NotificationManager.info("HUD profile '" + name + "' deleted");
        }
        rebuild();
    }

    /**
     * Persists the layout and clears any drag or resize state before returning to the previous
     * screen.
     */
    @Override public void onClose() {
        hud.save();
        PlanService.report("hud_customised");
        draggingId = null;
        resizingId = null;
        McCompat.setScreen(minecraft, parent != null ? parent : null);
    }


    /**
     * Draw order matters: background, grid, guides, element boxes, hover card, drag readout,
     * panels, then chrome last so the header and toolbar bands cover anything drawn into them.
     */
    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderBackgroundHero(gui, mouseX, mouseY, delta);
        // Called every frame so a window resize is reflected without reopening the editor.
        hud.updateScreenSize(width, height);
        if (previewMode) {
            renderPreview(gui, mouseX, mouseY, delta);
            return;
        }
        // An opaque fill covers the world behind the editor, then a translucent band marks the
        // working viewport.
        gui.fill(0, 0, width, height, 0xFF0A0A0F);
        // Working viewport panel
        gui.fill(0, HEADER_H, width, height - TOOLBAR_H, 0x55000000);
        if (showGrid) {
            // Vertical lines start at x = 0, while horizontal lines below start at HEADER_H and
            // stop at the toolbar.
            for (int gx = 0; gx < width; gx += gridSize)
                gui.fill(gx, HEADER_H, gx + 1, height - TOOLBAR_H, 0x14FFFFFF);
            for (int gy = HEADER_H; gy < height - TOOLBAR_H; gy += gridSize)
                gui.fill(0, gy, width, gy + 1, 0x14FFFFFF);
        }
        // ── Live alignment guides ────────────────────────────────────
        for (HudEditorMath.Guide guide : activeGuides) {
            // Centre guides are drawn in a different colour from edge guides, and their chips use
            // the matching style.
            boolean center = HudEditorMath.isCenterGuide(guide);
            int lineColor = center ? 0xC0A78BFA : GUIDE_COLOR;
            if (guide.vertical()) {
                gui.fill(guide.position(), HEADER_H, guide.position() + 1, height - TOOLBAR_H, lineColor);
                // Masking with 0x30FFFFFF keeps the RGB and reduces the alpha byte, giving a faint
                // one-pixel shadow beside the guide line.
                gui.fill(guide.position() - 1, HEADER_H, guide.position(), height - TOOLBAR_H, lineColor & 0x30FFFFFF);
                drawGuideChip(gui, HudEditorMath.guideChipText(guide), guide.position() + 3, HEADER_H + 3, center);
            } else {
                gui.fill(0, guide.position(), width, guide.position() + 1, lineColor);
                gui.fill(0, guide.position() - 1, width, guide.position(), lineColor & 0x30FFFFFF);
                // Horizontal guide chips are right-aligned, clamped to x >= 2 so a wide label on a
                // narrow screen still starts on screen.
                int chipW = font.width(HudEditorMath.guideChipText(guide)) + 8;
                drawGuideChip(gui, HudEditorMath.guideChipText(guide), Math.max(2, width - chipW - 4), guide.position() + 3, center);
            }
        }
        // Boxes are drawn in list order, so later elements paint over earlier ones; hitTest walks
        // the list backwards to match.
        for (HudElementManager.HudElement el : hud.elements()) {
            HudLayout.HudPosition pos = hud.layout().get(el.id());
            if (pos == null) continue;
            HudEditorMath.Rect r = rectFor(el);

            boolean hidden = !pos.visible;
            boolean hover = r.contains(mouseX, mouseY);
            boolean active = el.id().equals(draggingId) || el.id().equals(resizingId);
            boolean selected = el.id().equals(selectedId);

            // Fill priority is active drag or resize, then selected, then hidden, then hover, then
            // the default colour.
            int fill = active    ? 0xB07C3AED
                     : selected  ? 0x90A78BFA
                     : hidden    ? 0x66FFFFFF
                     : hover      ? 0xA0A78BFA
                     : 0x807C3AED;
            gui.fill(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), fill);

            // Selected and active share the bright border; hidden elements get a muted one.
            int border = selected  ? 0xFFA78BFA
                       : active    ? 0xFFA78BFA
                       : hidden    ? 0xFF707090
                       : 0xFF3A3A5A;
            gui.fill(r.x(), r.y(), r.x() + r.w(), r.y() + 1, border);
            gui.fill(r.x(), r.y() + r.h() - 1, r.x() + r.w(), r.y() + r.h(), border);
            gui.fill(r.x(), r.y(), r.x() + 1, r.y() + r.h(), border);
            gui.fill(r.x() + r.w() - 1, r.y(), r.x() + r.w(), r.y() + r.h(), border);

            // The § codes are Minecraft formatting codes colouring the label grey when hidden and
            // white otherwise.
            String label = hidden ? "§8" + el.name() + " §7(hidden)" : "§f" + el.name();
            DrawStringCompat.draw(gui, font, Component.literal(label), r.x() + 4, r.y() + 4, hidden ? 0xFF6B7280 : 0xFFFFFFFF);

            // Handles appear only on a visible selected box; onPress still tests for handles on
            // any selected box.
            if (selected && !hidden) drawResizeHandles(gui, r);
        }
        // Drawn after all boxes so the card is not covered by a later element.
        drawHoverGhost(gui, mouseX, mouseY);
        if (draggingId != null) {
            HudElementManager.HudElement dragEl = hud.byId(draggingId);
            if (dragEl != null) {
                HudEditorMath.Rect r = rectFor(dragEl);
                String readout = HudEditorMath.formatReadout(r.x(), r.y(), gridSize, snapToGrid);
                int chipW = font.width(readout) + 10;
                // Keeps the readout chip on screen: with width 400 and a 90-pixel chip, x is held
                // between 2 and 308.
                int chipX = clamp(r.x(), 2, Math.max(2, width - chipW - 2));
                // The chip goes 14 pixels above the box when there is at least 16 pixels below the
                // header, otherwise 3 pixels below it.
                int chipY = r.y() >= HEADER_H + 16 ? r.y() - 14 : r.y() + r.h() + 3;
                gui.fill(chipX, chipY, chipX + chipW, chipY + 12, 0xE0141426);
                gui.fill(chipX, chipY, chipX + chipW, chipY + 1, 0xFF7C3AED);
                DrawStringCompat.draw(gui, font, Component.literal("§f" + readout), chipX + 5, chipY + 3, 0xFFFFFFFF);
            }
        }
        renderPropertiesPanel(gui);
        renderProfilePanel(gui);
        renderChrome(gui);
        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    /**
     * Draws a bordered label by filling the border colour first and then the background inset by
     * one pixel; an empty text draws nothing.
     */
    private void drawGuideChip(GuiGraphics gui, String text, int x, int y, boolean center) {
        if (text.isEmpty()) return;
        int w = font.width(text) + 8;
        int bg = center ? 0xD02E1A5E : 0xD0141426;
        int border = center ? 0xFFA78BFA : 0xFF3A3A5A;
        gui.fill(x, y, x + w, y + 11, border);
        gui.fill(x + 1, y + 1, x + w - 1, y + 11, bg);
        DrawStringCompat.draw(gui, font, Component.literal(text), x + 4, y + 2, center ? 0xFFA78BFA : 0xFF9CA3AF);
    }

    /**
     * Shows an info card for the element under the cursor, suppressed during a drag or resize so
     * it does not hide the box being moved.
     */
    private void drawHoverGhost(GuiGraphics gui, int mouseX, int mouseY) {
        if (draggingId != null || resizingId != null) return;
        HudElementManager.HudElement el = hitTest(mouseX, mouseY);
        if (el == null) return;
        HudLayout.HudPosition pos = hud.layout().get(el.id());
        if (pos == null) return;
        // An element without a featureId counts as always on.
        boolean featureOn = el.featureId() == null || FeatureRegistry.isEnabled(el.featureId());
        String status;
        int statusColor;
        // Status priority: hidden beats feature-off, which beats live preview.
        if (!pos.visible) {
            status = "hidden - R-click the box to show";
            statusColor = 0xFFFBBF24;
        } else if (!featureOn) {
            status = "feature off - enable it in the mod menu";
            statusColor = 0xFFEF4444;
        } else {
            status = "live preview";
            statusColor = 0xFF22C55E;
        }
        String meta = String.format("scale %.2f  alpha %.0f%%", pos.scale, pos.opacity * 100f);
        // Card width fits the longest of name, status and meta lines plus 14 pixels of padding,
        // never less than 96.
        int cardW = Math.max(96, Math.max(font.width(el.name()), Math.max(font.width(status), font.width(meta))) + 14);
        int cardH = 42;
        int minY = HEADER_H + 1;
        int maxY = height - TOOLBAR_H;
        HudEditorMath.Rect r = rectFor(el);
        // With a selection the card is kept left of the properties panel, but the limit never
        // drops below 80 pixels.
        int rightEdge = selectedId != null ? Math.max(80, width - PROPS_W - 14) : width;
        int[] origin = HudEditorMath.ghostOrigin(r, cardW, cardH, rightEdge, minY, maxY);
        int gx = origin[0];
        int gy = origin[1];
        // Card alpha follows element opacity: opacity 1.0 gives 0xB0, 0.5 gives 88, before
        // shifting into the top byte of the ARGB colour.
        int baseAlpha = (int) (pos.opacity * 0xB0);
        int fill = (baseAlpha << 24) | 0x1A1A2E;
        gui.fill(gx, gy, gx + cardW, gy + cardH, fill);
        gui.fill(gx, gy, gx + cardW, gy + 1, 0x40FFFFFF);
        gui.fill(gx, gy + cardH - 1, gx + cardW, gy + cardH, 0x40FFFFFF);
        gui.fill(gx, gy, gx + 1, gy + cardH, 0x40FFFFFF);
        gui.fill(gx + cardW - 1, gy, gx + cardW, gy + cardH, 0x40FFFFFF);
        DrawStringCompat.draw(gui, font, Component.literal("§f" + el.name()), gx + 7, gy + 6, 0xFFFFFFFF);
        DrawStringCompat.draw(gui, font, Component.literal(status), gx + 7, gy + 17, statusColor);
        DrawStringCompat.draw(gui, font, Component.literal("§8" + meta), gx + 7, gy + 28, 0xFF6B7280);
    }

    /**
     * Draws only visible elements as plain boxes with no grid, guides or chrome, plus a centred
     * hint at the top.
     */
    private void renderPreview(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        gui.fill(0, 0, width, height, 0xFF101018);
        for (HudElementManager.HudElement el : hud.elements()) {
            HudLayout.HudPosition pos = hud.layout().get(el.id());
            if (pos == null || !pos.visible) continue;
            HudEditorMath.Rect r = rectFor(el);
            // Same opacity-to-alpha mapping as the hover card, but with a 0x90 ceiling so preview
            // boxes stay lighter.
            int baseAlpha = (int) (pos.opacity * 0x90);
            int fill = (baseAlpha << 24) | 0x1A1A2E;
            gui.fill(r.x(), r.y(), r.x() + r.w(), r.y() + r.h(), fill);
            gui.fill(r.x(), r.y(), r.x() + r.w(), r.y() + 1, 0x40FFFFFF);
            gui.fill(r.x(), r.y() + r.h() - 1, r.x() + r.w(), r.y() + r.h(), 0x40FFFFFF);
            DrawStringCompat.draw(gui, font, Component.literal("§f" + el.name()), r.x() + 4, r.y() + 4, 0xFFFFFFFF);
        }
        String hint = "§7Preview · press §fP§7 or ESC to return to the editor";
        int tw = font.width(hint);
        gui.fill(width / 2 - tw / 2 - 6, 6, width / 2 + tw / 2 + 6, 20, 0xB0000000);
        DrawStringCompat.draw(gui, font, hint, width / 2 - tw / 2, 9, 0xFFFFFFFF);
    }

    /**
     * Draws four 6-pixel squares, each inside the box at one corner.
     */
    private void drawResizeHandles(GuiGraphics gui, HudEditorMath.Rect r) {
        int h = 6;
        int[][] corners = {
            { r.x(), r.y() },
            { r.right() - h, r.y() },
            { r.x(), r.bottom() - h },
            { r.right() - h, r.bottom() - h }
        };
        for (int[] corner : corners)
            gui.fill(corner[0], corner[1], corner[0] + h, corner[1] + h, 0xFFA78BFA);
    }

    /**
     * Draws the properties text for the selected element beside the buttons built in
     * buildPropertiesPanel; it returns early under the same conditions that skip those buttons.
     */
    private void renderPropertiesPanel(GuiGraphics gui) {
        if (selectedId == null) return;
        HudElementManager.HudElement el = hud.byId(selectedId);
        if (el == null) return;
        HudLayout.HudPosition pos = hud.layout().get(selectedId);
        int px = width - PROPS_W - 6;
        int y  = HEADER_H + 4;
        gui.fill(px - 4, y - 4, width - 4, height - TOOLBAR_H - 4, 0xFF16162A);
        gui.fill(px - 4, y - 4, px - 3, height - TOOLBAR_H - 4, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, font, Component.literal("§bProperties"), px, y, 0xFFFFFFFF); y += 14;
        DrawStringCompat.draw(gui, font, Component.literal("§7" + el.name()), px, y, 0xFF6B7280); y += 30;
        // Shows the pixel position the manager computes, which can differ from the drawn box
        // because rectFor clamps it into the viewport.
        int pxv = hud.getX(selectedId), pyv = hud.getY(selectedId);
        DrawStringCompat.draw(gui, font, Component.literal("§7Pos: §f" + pxv + ", " + pyv), px, y, 0xFF9CA3AF); y += 11;
        float scale = hud.getScale(selectedId);
        DrawStringCompat.draw(gui, font, Component.literal("§7Scale: §f" + String.format("%.2f", scale)), px, y, 0xFF9CA3AF); y += 11;
        float opacity = hud.getOpacity(selectedId);
        DrawStringCompat.draw(gui, font, Component.literal("§7Alpha: §f" + String.format("%.0f%%", opacity * 100f)), px, y, 0xFF9CA3AF); y += 11;
        boolean visible = pos != null && pos.visible;
        DrawStringCompat.draw(gui, font, visible ? "§aVisible" : "§8Hidden", px, y, visible ? 0xFF22C55E : 0xFF6B7280);
    }

    /**
     * Only the panel background, accent line and title are drawn here; the name box and buttons
     * are widgets from buildProfilePanel.
     */
    private void renderProfilePanel(GuiGraphics gui) {
        if (!profilePanelOpen) return;
        int panelTop = height - TOOLBAR_H - 92;
        int pw = Math.min(320, width - 16);
        gui.fill(4, panelTop, 8 + pw, height - TOOLBAR_H - 2, 0xFF16162A);
        gui.fill(4, panelTop, 8 + pw, panelTop + 1, 0xFF7C3AED);
        // The title sits 72 pixels down, below the up to three profile rows placed from panelTop +
        // 26.
        DrawStringCompat.draw(gui, font, Component.literal("§dLayout Profiles"), 8, panelTop + 72, 0xFF6B7280);
    }

    /**
     * Repaints the header and toolbar bands opaque over the viewport, then draws the title, help
     * line and shortcut hint.
     */
    private void renderChrome(GuiGraphics gui) {
        gui.fill(0, 0, width, HEADER_H, 0xFF0A0A0F);
        gui.fill(0, height - TOOLBAR_H, width, height, 0xFF0A0A0F);
        gui.fill(0, HEADER_H - 1, width, HEADER_H, 0xFF2A2A4A);
        gui.fill(0, height - TOOLBAR_H, width, height - TOOLBAR_H + 1, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, font, Component.literal("§lHUD Editor"), 10, 5, 0xFF7C3AED);
        String selected = selectedId == null ? "none" : selectedId;
        DrawStringCompat.draw(gui, font,
            Component.literal("§7Drag = move · corners = resize · R-click = toggle · " + hud.elements().size() + " elements · selected: §f" + selected),
            10, 16, 0xFF6B7280);
        // The shortcut hint is right-aligned by measuring the same string, formatting codes
        // included.
        DrawStringCompat.draw(gui, font,
            Component.literal("§8Ctrl+Z undo · Ctrl+Y redo · P preview · arrows nudge"),
            width - font.width("§8Ctrl+Z undo · Ctrl+Y redo · P preview · arrows nudge") - 10,
            16, 0xFF6B7280);
    }

    /**
     * Handles a press in this order: ignore chrome and panel areas, try a resize handle on the
     * selected box, then select, drag or toggle the topmost box under the cursor.
     */
    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        if (previewMode) return;
        // Presses on the header or toolbar are left to the widgets there.
        if (mouseY <= HEADER_H || mouseY >= height - TOOLBAR_H) return;
        // Keeps clicks on the open profile panel from selecting or deselecting elements behind it.
        if (profilePanelOpen && mouseY >= height - TOOLBAR_H - 92) return;

        // Handles are tested before the general hit test, so a corner of the selected box starts a
        // resize even if another box overlaps it.
        if (button == 0 && selectedId != null) {
            HudElementManager.HudElement selEl = hud.byId(selectedId);
            if (selEl != null) {
                HudEditorMath.Rect r = rectFor(selEl);
                int handle = HudEditorMath.hitHandle(r, mouseX, mouseY);
                if (handle >= 0) {
                    resizingId = selectedId;
                    resizeHandle = handle;
                    resizeHistoryPushed = false;
                    return;
                }
            }
        }

        // A left press on a box both selects it and arms a drag; a right press selects it and
        // toggles its visibility with an undo step.
        HudElementManager.HudElement hit = hitTest(mouseX, mouseY);
        if (hit != null) {
            selectedId = hit.id();
            if (button == 0) {
                HudEditorMath.Rect r = rectFor(hit);
                draggingId = hit.id();
                // Mouse coordinates are truncated to ints to match the integer rect.
                dragOffX = (int) mouseX - r.x();
                dragOffY = (int) mouseY - r.y();
                dragHistoryPushed = false;
                rebuildProperties();
            } else if (button == 1) {
                // Right-click toggling records history immediately, unlike drags, which wait for
                // the first motion.
                pushHistory();
                hud.layout().toggle(hit.id());
                rebuildProperties();
            }
        } else {
            // A left press on empty viewport clears the selection; a right press there changes
            // nothing.
            if (button == 0) { selectedId = null; rebuildProperties(); }
        }
    }

    /**
     * Runs a full rebuild so the properties buttons are recreated for the new selection.
     */
    private void rebuildProperties() { rebuild(); }

    /**
     * Resizing takes precedence over moving; during a move the position is clamped, guides are
     * computed, grid snapping is applied, guides pull the box, and it is clamped again before
     * storing.
     */
    @Override
    protected void onDrag(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (previewMode) return;
        if (resizingId != null) {
            resizeElement(mouseX, mouseY);
            return;
        }
        if (draggingId != null) {
            HudElementManager.HudElement el = hud.byId(draggingId);
            if (el == null) return;
            // First motion of a drag records the pre-drag layout once.
            if (!dragHistoryPushed) { pushHistory(); dragHistoryPushed = true; }
            HudEditorMath.Rect r = rectFor(el);
            int px = (int) mouseX - dragOffX;
            int py = (int) mouseY - dragOffY;
            // Limits keep the whole box inside the viewport, e.g. width 400 and box width 80 give
            // maxX 320; Math.max stops a box larger than the area from producing a negative range.
            int maxX = Math.max(0, width - r.w()), maxY = Math.max(HEADER_H + 1, height - TOOLBAR_H - r.h() - 1);
            px = Math.max(0, Math.min(px, maxX));
            py = Math.max(HEADER_H + 1, Math.min(py, maxY));
            // Guides come from the clamped but unsnapped position, so the lines shown reflect
            // where the cursor is pulling the box.
            activeGuides = guidesFor(draggingId, new HudEditorMath.Rect(px, py, r.w(), r.h()));
            // Grid snapping runs before guide snapping, so a nearby guide can still pull the box
            // off the grid.
            if (snapToGrid) {
                px = HudEditorMath.snap(px, gridSize);
                py = HudEditorMath.snap(py, gridSize);
            }
            // Both the left and right edges are tried against vertical guides, and the result that
            // moves the box less wins, with ties going to the left edge; e.g. px 100 and width 80,
            // a left result of 102 and a right result of 180, meaning px 100, keeps 100.
            int snappedX = HudEditorMath.snapToGuide(px, activeGuides, true, GUIDE_TOLERANCE);
            int snappedXRight = HudEditorMath.snapToGuide(px + r.w(), activeGuides, true, GUIDE_TOLERANCE) - r.w();
            px = Math.abs(snappedX - px) <= Math.abs(snappedXRight - px) ? snappedX : snappedXRight;
            int snappedY = HudEditorMath.snapToGuide(py, activeGuides, false, GUIDE_TOLERANCE);
            int snappedYBottom = HudEditorMath.snapToGuide(py + r.h(), activeGuides, false, GUIDE_TOLERANCE) - r.h();
            py = Math.abs(snappedY - py) <= Math.abs(snappedYBottom - py) ? snappedY : snappedYBottom;
            // Clamped again because snapping to a guide can push the box out of the viewport.
            px = Math.max(0, Math.min(px, maxX));
            py = Math.max(HEADER_H + 1, Math.min(py, maxY));
            // Stored as screen fractions, e.g. px 200 on a 400-pixel-wide screen becomes 0.5.
            hud.layout().set(draggingId, (float) px / width, (float) py / height);
        }
    }

    /**
     * Rescales the element so its box reaches the cursor; only the scale changes, never the stored
     * position.
     */
    private void resizeElement(double mouseX, double mouseY) {
        HudElementManager.HudElement el = hud.byId(resizingId);
        if (el == null) return;
        if (!resizeHistoryPushed) { pushHistory(); resizeHistoryPushed = true; }
        HudEditorMath.Rect r = rectFor(el);
        int baseW = baseWidth(el);
        int baseH = BOX_H;
        int newW, newH;
        // Cases 0 and 2 measure width from the mouse to the right edge, the others from the left
        // edge; cases 0 and 1 measure height from the mouse to the bottom edge, the others from
        // the top.
        switch (resizeHandle) {
            case 0 -> { newW = r.right() - (int) mouseX; newH = r.bottom() - (int) mouseY; }
            case 1 -> { newW = (int) mouseX - r.x();      newH = r.bottom() - (int) mouseY; }
            case 2 -> { newW = r.right() - (int) mouseX;  newH = (int) mouseY - r.y(); }
            default -> { newW = (int) mouseX - r.x();     newH = (int) mouseY - r.y(); }
        }
        float scaleW = HudEditorMath.scaleForSize(newW, baseW);
        float scaleH = HudEditorMath.scaleForSize(newH, baseH);
        // The larger per-axis scale is used, so the axis pulled further decides the size and the
        // aspect ratio stays fixed.
        float scale = Math.max(scaleW, scaleH);
        hud.setScale(resizingId, scale);
        // Guides are refreshed for display only; unlike dragging, resizing does not snap to them.
        activeGuides = guidesFor(resizingId, rectFor(el));
    }

    /**
     * Collects the rects of every other placed element and asks HudEditorMath for guides relative
     * to them and the screen; the moving element is excluded so it does not align to itself.
     */
    private List<HudEditorMath.Guide> guidesFor(String excludeId, HudEditorMath.Rect box) {
        List<HudEditorMath.Rect> others = new ArrayList<>();
        for (HudElementManager.HudElement other : hud.elements()) {
            if (other.id().equals(excludeId)) continue;
            HudLayout.HudPosition pos = hud.layout().get(other.id());
            if (pos != null) others.add(rectFor(other));
        }
        return HudEditorMath.alignmentGuides(box, others, width, height, GUIDE_TOLERANCE);
    }

    /**
     * Ends any drag or resize and clears the guides; history flags reset on the next press.
     */
    @Override
    protected void onRelease(double mouseX, double mouseY, int button) {
        // Guides are cleared only when a gesture was active, so a plain release leaves the list as
        // it is.
        if (draggingId != null || resizingId != null) activeGuides = List.of();
        draggingId = null;
        resizingId = null;
        resizeHandle = -1;
    }

    /**
     * Returns true when the key was consumed; false lets the base screen or the focused widget
     * handle it.
     */
    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        boolean ctrl = (modifiers & 2) != 0;  // GLFW_MOD_CONTROL
        // While the profile name box has focus every key goes to it, so typing is not taken as
        // shortcuts.
        if (profilePanelOpen && profileNameBox != null && profileNameBox.isFocused()) return false;
        if (previewMode) {
            // 256 is the GLFW Escape key code, 80 GLFW P.
            if (keyCode == 256 || keyCode == 80) { setPreview(false); return true; }
            return false;
        }
        // With Ctrl, key code 90 undoes, or redoes when bit 1 (Shift) is also set; key code 89
        // with Ctrl always redoes.
        if (ctrl && keyCode == 90) {
            if ((modifiers & 1) != 0) redo(); else undo();
            return true;
        }
        if (ctrl && keyCode == 89) { redo(); return true; }
        if (keyCode == 80) { setPreview(true); return true; }
        if (keyCode == 256) { onClose(); return true; }
        if (selectedId != null) {
            // Shift makes each nudge step 8 pixels instead of 1.
            int step = (modifiers & 1) != 0 ? 8 : 1;  // GLFW_MOD_SHIFT
            // Arrow key codes map to pixel offsets here, but the nudge is applied only after the
            // scale keys below have been checked.
            int[] nudge = switch (keyCode) {
                case 263 -> new int[]{-step, 0};
                case 262 -> new int[]{ step, 0};
                case 265 -> new int[]{0, -step};
                case 264 -> new int[]{0,  step};
                default -> null;
            };
            // Each of these key pairs steps the scale by 0.10 up or down.
            if (keyCode == 61 || keyCode == 334) { nudgeScale(selectedId, 0.10f); return true; }
            if (keyCode == 45 || keyCode == 333) { nudgeScale(selectedId, -0.10f); return true; }
            if (nudge != null) { nudge(selectedId, nudge[0], nudge[1]); return true; }
            // Either of these two key codes toggles visibility of the selected element.
            if (keyCode == 261 || keyCode == 267) { toggleVisible(); return true; }
        }
        return false;
    }

    /**
     * Returns the topmost element whose clamped rect contains the point, or null.
     */
    private HudElementManager.HudElement hitTest(double mouseX, double mouseY) {
        List<HudElementManager.HudElement> elements = hud.elements();
        // Walks backwards because the render loop draws later elements on top.
        for (int i = elements.size() - 1; i >= 0; i--) {
            HudElementManager.HudElement el = elements.get(i);
            if (rectFor(el).contains(mouseX, mouseY)) return el;
        }
        return null;
    }
    /**
     * Builds the on-screen box used for drawing, hit testing, dragging and guides: size comes from
     * the scaled base width and BOX_H, position from the manager, clamped into the viewport.
     */
    private HudEditorMath.Rect rectFor(HudElementManager.HudElement el) {
        int baseW = baseWidth(el);
        float scale = hud.getScale(el.id());
        int w = HudEditorMath.sizeForScale(baseW, scale);
        int h = HudEditorMath.sizeForScale(BOX_H, scale);
        // Clamping means an element stored partly off screen is still drawn and grabbed fully
        // inside the viewport.
        int px = clamp(hud.getX(el.id()), 0, Math.max(0, width - w));
        int py = clamp(hud.getY(el.id()), HEADER_H + 1, Math.max(HEADER_H + 1, height - TOOLBAR_H - h - 1));
        return new HudEditorMath.Rect(px, py, w, h);
    }
    /**
     * Base box width is the name width plus 18 pixels of padding, never under 70; a name 80 pixels
     * wide gives 98.
     */
    private int baseWidth(HudElementManager.HudElement el) {
        return Math.max(70, font.width(el.name()) + 18);
    }
    /**
     * Clamps v into [min, max]; when min exceeds max the result is min.
     */
    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }
}
