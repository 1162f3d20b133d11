/*
 * Lists the waypoints held by WaypointManager, sorted by name and filtered by dimension, and lets
 * the player add one at their position, rename, delete, toggle the feature and teleport in
 * creative mode. The list shown is the visible snapshot built by refreshVisible; selectedIndex and
 * scrollOffset index into that snapshot, not into the manager's list. Each add, rename or delete
 * runs persistData, which writes every waypoint as one string into FeatureRegistry, then
 * refreshVisible, then rebuild, which reruns init with the selection kept. loadPersisted reads
 * that string back at start-up. Mouse, wheel and keys move the selection and scroll using the same
 * row arithmetic the renderer uses.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.waypoints.WaypointManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Full waypoint manager: live list with scrolling, inline rename, immediate
 * add (with dimension), auto-save to FeatureRegistry so coordinates survive
 * restarts, dimension filter, keyboard navigation and creative teleport.
 */
public class HeroWaypointScreen extends InputCompatScreen {

    /**
     * FeatureRegistry key holding all waypoints as one string, written by persistData and read by
     * loadPersisted.
     */
    private static final String KEY_DATA = "waypoints.data";
    /**
     * Row height in pixels; clicks, scroll limits and drawing all divide or multiply by it.
     */
    private static final int ROW_H = 18;
    /**
     * Top y of the list; rows run from here down to height - 36.
     */
    private static final int LIST_TOP = 74;
    /**
     * Filter choices; index 0 shows everything, the others are lowercased and matched against
     * dimensionLabel, e.g. "Nether" against "nether".
     */
    private static final String[] DIMENSIONS = {"All", "Overworld", "Nether", "End"};

    /** Snapshot of the waypoints being shown (post dimension filter). */
    private final List<WaypointManager.Waypoint> visible = new ArrayList<>();
    private EditBox nameBox;
    /**
     * Index into visible, -1 when nothing is selected; it outlives rebuild because init only
     * clamps it.
     */
    private int selectedIndex = -1;
    /**
     * Index of the first row drawn at LIST_TOP; refreshVisible clamps it between 0 and the number
     * of rows that do not fit.
     */
    private int scrollOffset;
    private int dimensionFilter; // index into DIMENSIONS

    public HeroWaypointScreen() {
        super(Component.literal("Waypoint Manager"));
    }

    @Override
    protected void init() {
        super.init();

        // Inline name editor — type a name, press Enter / Add.
        nameBox = new EditBox(font, 10, 38, Math.max(90, width - 190), 18, Component.literal("Waypoint name"));
        // The name box's width grows with the screen but never drops below 90, e.g. 130 at width
        // 320, leaving room for the three buttons placed from width - 172.
        nameBox.setMaxLength(32);
        addRenderableWidget(nameBox);

        addRenderableWidget(Button.builder(Component.literal("Add §a+"), b -> addWaypoint())
            .pos(width - 172, 38).size(52, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Rename"), b -> renameWaypoint())
            .pos(width - 116, 38).size(52, 18).build());
        addRenderableWidget(Button.builder(Component.literal("§cDelete"), b -> deleteWaypoint())
            .pos(width - 60, 38).size(50, 18).build());

        int by = height - 30;
        addRenderableWidget(Button.builder(filterLabel(), b -> cycleFilter())
            .pos(10, by).size(90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("§eTeleport"), b -> teleport())
            .pos(106, by).size(70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Waypoints: " + (WaypointManager.isEnabled() ? "§aON" : "§cOFF")),
            b -> {
                WaypointManager.toggle();
                FeatureRegistry.setEnabled("waypoints", WaypointManager.isEnabled());
                FeatureRegistry.save();
                b.setMessage(Component.literal("Waypoints: " + (WaypointManager.isEnabled() ? "§aON" : "§cOFF")));
            }).pos(182, by).size(110, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> {
            persistData();
            McCompat.setScreen(minecraft, null);
        }).pos(width - 60, by).size(50, 20).build());

        refreshVisible();
        // After a rebuild the list may have shrunk, so an out-of-range selection falls back to the
        // first row, or -1 when the list is empty, and the name box is refilled from it.
        if (selectedIndex >= visible.size()) selectedIndex = visible.isEmpty() ? -1 : 0;
        if (nameBox != null && selectedIndex >= 0 && selectedIndex < visible.size()) {
            nameBox.setValue(visible.get(selectedIndex).name());
        }
    }

    private void rebuild() {
        // clearWidgets runs before init so a rebuild does not stack a second set of buttons and a
        // second name box.
        this.clearWidgets();
        this.init();
    }

    private Component filterLabel() {
        return Component.literal("Filter: " + DIMENSIONS[dimensionFilter]);
    }

    // ---------------------------------------------------------------
    //  Data helpers
    // ---------------------------------------------------------------

    private void refreshVisible() {
        visible.clear();
        List<WaypointManager.Waypoint> all = new ArrayList<>(WaypointManager.getWaypoints());
        // Sorted case-insensitively, so "alpha" comes before "Beta"; row indexes depend on this
        // order.
        all.sort(Comparator.comparing(w -> w.name().toLowerCase(Locale.ROOT)));
        String needle = DIMENSIONS[dimensionFilter].toLowerCase(Locale.ROOT);
        for (WaypointManager.Waypoint w : all) {
            // With a filter set, a waypoint is kept when its label contains the needle;
            // "minecraft:the_end" gives "end", which matches "End".
            if (dimensionFilter != 0) {
                String label = dimensionLabel(w.dimension()).toLowerCase(Locale.ROOT);
                if (!label.contains(needle)) continue;
            }
            visible.add(w);
        }
        // Rows that fit, at least 1: at height 240, (240 - 74 - 36) / 18 = 7, so ten waypoints
        // allow scrollOffset 0..3.
        int listH = Math.max(1, (height - LIST_TOP - 36) / ROW_H);
        int maxScroll = Math.max(0, visible.size() - listH);
        if (scrollOffset > maxScroll) scrollOffset = maxScroll;
        if (scrollOffset < 0) scrollOffset = 0;
    }

    private WaypointManager.Waypoint selected() {
        // Null when nothing is selected or the index is past the end; callers treat that as no
        // selection.
        return selectedIndex >= 0 && selectedIndex < visible.size() ? visible.get(selectedIndex) : null;
    }

    private void addWaypoint() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || mc.level == null) {
            NotificationManager.warning("No player position available");
            return;
        }
        String name = nameBox != null ? nameBox.getValue().trim() : "";
        // A blank name becomes a numbered default, e.g. "Waypoint 4" when three exist; if that
        // name is taken, the duplicate check below rejects it.
        if (name.isEmpty()) name = "Waypoint " + (WaypointManager.getWaypoints().size() + 1);
        if (WaypointManager.getWaypoint(name) != null) {
            NotificationManager.warning("A waypoint named \"" + name + "\" already exists");
            return;
        }
        String dimension = currentDimension();
        // Coordinates are floored to block positions, so x = -3.5 is stored as -4.0.
        double x = Math.floor(mc.player.getX());
        double y = Math.floor(mc.player.getY());
        double z = Math.floor(mc.player.getZ());
        WaypointManager.addWaypoint(name, x, y, z, dimension, 0xFF7C3AED);
        persistData();
        refreshVisible();
        // Looked up after refreshVisible because the index must point into the new sorted,
        // filtered snapshot; it is -1 when the filter hides the new waypoint's dimension.
        selectedIndex = indexOfName(name);
        if (nameBox != null) nameBox.setValue(name);
        NotificationManager.success("Waypoint \"" + name + "\" added at your position");
        rebuild();
    }

    private void renameWaypoint() {
        WaypointManager.Waypoint sel = selected();
        if (sel == null) {
            NotificationManager.info("Select a waypoint to rename");
            return;
        }
        String newName = nameBox != null ? nameBox.getValue().trim() : "";
        if (newName.isEmpty()) {
            NotificationManager.warning("Enter a new name first");
            return;
        }
        if (newName.equals(sel.name())) {
            NotificationManager.info("Name unchanged");
            return;
        }
        // Checked before the old entry is removed, so a rejected name leaves the original waypoint
        // in place.
        if (WaypointManager.getWaypoint(newName) != null) {
            NotificationManager.warning("A waypoint named \"" + newName + "\" already exists");
            return;
        }
        // Renaming removes the entry by name and re-adds it with the same coordinates, dimension
        // and colour.
        WaypointManager.removeWaypoint(sel.name());
        WaypointManager.addWaypoint(newName, sel.x(), sel.y(), sel.z(), sel.dimension(), sel.color());
        persistData();
        refreshVisible();
        selectedIndex = indexOfName(newName);
        NotificationManager.success("Waypoint renamed to \"" + newName + "\"");
        rebuild();
    }

    private void deleteWaypoint() {
        WaypointManager.Waypoint sel = selected();
        if (sel == null) {
            NotificationManager.info("Select a waypoint to delete");
            return;
        }
        WaypointManager.removeWaypoint(sel.name());
        persistData();
        refreshVisible();
        // Deleting the last row moves the selection to the new last row; an emptied list gives -1,
        // which skips the name box update.
        if (selectedIndex >= visible.size()) selectedIndex = visible.size() - 1;
        if (nameBox != null && selectedIndex >= 0) nameBox.setValue(visible.get(selectedIndex).name());
        NotificationManager.info("Waypoint \"" + sel.name() + "\" deleted");
        rebuild();
    }

    private void teleport() {
        WaypointManager.Waypoint sel = selected();
        Minecraft mc = Minecraft.getInstance();
        if (sel == null || mc == null || mc.player == null) {
            NotificationManager.info("Select a waypoint first");
            return;
        }
        // Without the creative instabuild ability, teleport stops before any command is sent.
        boolean creative = mc.player.getAbilities() != null && mc.player.getAbilities().instabuild;
        if (!creative) {
            NotificationManager.warning("Teleport is creative-mode only");
            return;
        }
        String waypointDim = sel.dimension();
        String hereDim = currentDimension();
        // Dimensions are compared by label, ignoring the namespace and a "the_" prefix, so
        // "minecraft:the_nether" and "the_nether" count as the same.
        if (!dimensionLabel(waypointDim).equalsIgnoreCase(dimensionLabel(hereDim))) {
            NotificationManager.warning("Waypoint is in a different dimension (" + dimensionLabel(waypointDim) + ")");
            return;
        }
        try {
            // Sends a tp command with floored integer coordinates, e.g. 10.0, 64.0, -5.0 becomes
            // "tp 10 64 -5"; any exception is reported as a notification instead of thrown.
            mc.player.connection.sendCommand(
                "tp " + (int) Math.floor(sel.x()) + " " + (int) Math.floor(sel.y()) + " " + (int) Math.floor(sel.z()));
            NotificationManager.success("Teleported to \"" + sel.name() + "\"");
        } catch (Throwable t) {
            NotificationManager.error("Teleport failed: " + t.getMessage());
        }
    }

    private void cycleFilter() {
        // Wraps after the last entry, so End goes back to All.
        dimensionFilter = (dimensionFilter + 1) % DIMENSIONS.length;
        scrollOffset = 0;
        if (selectedIndex >= visible.size()) selectedIndex = -1;
        rebuild();
        Button button = getButtons();
        if (button != null) button.setMessage(filterLabel());
    }

    /** Find the "Filter: ..." button among the current widgets, if present. */
    private Button getButtons() {
        for (GuiEventListener child : children()) {
            // Found by its label prefix, since no field holds a reference to that button.
            if (child instanceof Button b && b.getMessage().getString().startsWith("Filter:")) return b;
        }
        return null;
    }

    // ---------------------------------------------------------------
    //  Dimension helpers
    // ---------------------------------------------------------------

    private int indexOfName(String name) {
        // Exact, case-sensitive match against the visible snapshot only; -1 when absent.
        for (int i = 0; i < visible.size(); i++) if (visible.get(i).name().equals(name)) return i;
        return -1;
    }

    private String currentDimension() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.level != null) return McCompat.resourceKeyString(mc.level.dimension());
        // Without a level, new waypoints and teleport checks fall back to the overworld id.
        return "minecraft:overworld";
    }

    private static String dimensionLabel(String dimension) {
        if (dimension == null) return "unknown";
        int colon = dimension.indexOf(':');
        String path = colon >= 0 ? dimension.substring(colon + 1) : dimension;
        // Strips the namespace, then a leading "the_": "minecraft:the_nether" gives "nether", and
        // "minecraft:overworld" gives "overworld".
        if (path.startsWith("the_")) path = path.substring(4);
        return path;
    }

    // ---------------------------------------------------------------
    //  Persistence (config entry, survives restarts)
    // ---------------------------------------------------------------

    /** Reads the saved waypoints into the manager; the mod's start calls it once. */
    public static void loadPersisted() {
        try {
            // Skips loading when the manager already holds waypoints, so a second call does not
            // add every entry again.
            if (!WaypointManager.getWaypoints().isEmpty()) return;
            String raw = FeatureRegistry.getValue(KEY_DATA, null);
            if (raw == null || raw.isEmpty()) return;
            for (String entry : raw.split(";")) {
                if (entry.isBlank()) continue;
                String[] p = entry.split("\\|");
                // An entry needs name, x, y, z, dimension and colour; shorter entries and
                // unparsable numbers are skipped one by one, and the outer catch stops anything
                // else from escaping.
                if (p.length < 6) continue;
                try {
                    // The colour is parsed as a long and cast to int, keeping its low 32 bits, so
                    // a value written as a signed int reads back the same.
                    WaypointManager.addWaypoint(p[0], Double.parseDouble(p[1]), Double.parseDouble(p[2]),
                        Double.parseDouble(p[3]), p[4], (int) Long.parseLong(p[5]));
                } catch (NumberFormatException ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    private void persistData() {
        try {
            StringBuilder sb = new StringBuilder();
            for (WaypointManager.Waypoint w : WaypointManager.getWaypoints()) {
                if (sb.length() > 0) sb.append(';');
                // The field separators are swapped out of the name so the split on load stays
                // aligned: "A|B;C" is saved as "A/B,C".
                sb.append(w.name().replace('|', '/').replace(';', ',')).append('|').append(w.x()).append('|').append(w.y()).append('|')
                    .append(w.z()).append('|').append(w.dimension()).append('|').append(w.color());
            }
            // Runs after each add, rename and delete and on closing, so the stored string follows
            // the manager's contents.
            FeatureRegistry.setValue(KEY_DATA, sb.toString());
            FeatureRegistry.save();
        } catch (Throwable ignored) {}
    }

    // ---------------------------------------------------------------
    //  Input
    // ---------------------------------------------------------------

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        if (button != 0) return;
        if (mouseX < 10 || mouseX > width - 10) return;
        int listBottom = height - 36;
        if (mouseY < LIST_TOP || mouseY >= listBottom) return;
        // Maps a click to a row of visible: with scrollOffset 1, mouseY 110 gives (110 - 74) / 18
        // = 2, plus 1, which is row 3.
        int row = (int) ((mouseY - LIST_TOP) / ROW_H) + scrollOffset;
        if (row >= 0 && row < visible.size()) {
            selectedIndex = row;
            if (nameBox != null) nameBox.setValue(visible.get(row).name());
        }
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        if (amount == 0) return;
        if (mouseY < LIST_TOP || mouseY > height - 36) return;
        // Wheel up moves two rows toward the top; refreshVisible then clamps the offset into
        // range.
        scrollOffset += amount > 0 ? -2 : 2;
        refreshVisible();
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // Escape
            persistData();
            McCompat.setScreen(minecraft, null);
            return true;
        }
        // While the name box has focus, only Enter is taken here; other keys return false and skip
        // the list shortcuts below.
        if (nameBox != null && nameBox.isFocused()) {
            if (keyCode == 257 || keyCode == 335) { // Enter → quick add
                addWaypoint();
                return true;
            }
            return false;
        }
        switch (keyCode) {
            // Moves stop at the first and last rows; with nothing selected (-1), Down selects row
            // 0.
            case 264 -> { if (selectedIndex < visible.size() - 1) selectIndex(selectedIndex + 1); return true; } // Down
            case 265 -> { if (selectedIndex > 0) selectIndex(selectedIndex - 1); return true; }                  // Up
            case 261 -> { deleteWaypoint(); return true; }                                                       // Delete
            case 262, 36 -> { teleport(); return true; }                                                          // Right
            default -> { return false; }
        }
    }

    private void selectIndex(int index) {
        selectedIndex = index;
        if (nameBox != null && index >= 0 && index < visible.size()) {
            nameBox.setValue(visible.get(index).name());
        }
        // Scrolls just enough to keep the row on screen: with 7 rows showing and offset 0,
        // selecting index 7 sets the offset to 1.
        int listH = Math.max(1, (height - LIST_TOP - 36) / ROW_H);
        if (index < scrollOffset) scrollOffset = index;
        if (index >= scrollOffset + listH) scrollOffset = index - listH + 1;
    }

    // ---------------------------------------------------------------
    //  Render
    // ---------------------------------------------------------------

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderBackgroundHero(gui, mouseX, mouseY, delta);
        // The dark header band and body fill are painted before the text drawn on them.
        gui.fill(0, 0, width, 30, 0xFF0A0A0F);
        gui.fill(0, 30, width, height, 0xFF1A1A2E);

        DrawStringCompat.draw(gui, font, "§l§dMiveTix", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font,
            "§7Waypoints · §f" + visible.size() + " §7shown of §f" + WaypointManager.getWaypoints().size(),
            10, 16, 0xFF6B7280);
        DrawStringCompat.draw(gui, font, "§8Name", 14, LIST_TOP - 14, 0xFF6B7280);
        DrawStringCompat.draw(gui, font, "§8Coordinates", 130, LIST_TOP - 14, 0xFF6B7280);
        DrawStringCompat.draw(gui, font, "§8Dimension", width - 110, LIST_TOP - 14, 0xFF6B7280);
        gui.fill(10, LIST_TOP - 4, width - 10, LIST_TOP - 3, 0xFF2A2A4A);

        if (visible.isEmpty()) {
            DrawStringCompat.draw(gui, font,
                "§8No waypoints" + (dimensionFilter > 0 ? " in " + DIMENSIONS[dimensionFilter] : " yet")
                    + " · type a name and press Add",
                14, LIST_TOP + 6, 0xFF6B7280);
        }

        int listBottom = height - 36;
        // The scissor clips rows to the list area; rows far outside it are also skipped before
        // drawing.
        gui.enableScissor(10, LIST_TOP, width - 10, listBottom);
        for (int i = 0; i < visible.size(); i++) {
            // Row i is drawn at its place minus the scrolled rows, e.g. i = 3 with offset 1 lands
            // at 74 + 36 = 110, matching onPress.
            int y = LIST_TOP + (i - scrollOffset) * ROW_H;
            if (y + ROW_H < LIST_TOP - 18 || y > listBottom) continue;
            WaypointManager.Waypoint w = visible.get(i);
            boolean selRow = i == selectedIndex;
            boolean hover = mouseX >= 10 && mouseX < width - 10 && mouseY >= y && mouseY < y + ROW_H;

            gui.fill(10, y, width - 10, y + ROW_H, selRow ? 0xFF252545 : hover ? 0xFF1E1E35 : 0xFF16162A);
            if (selRow) gui.fill(10, y, 12, y + ROW_H, 0xFF7C3AED);
            gui.fill(12, y + ROW_H - 1, width - 10, y + ROW_H, 0xFF2A2A4A);

            gui.fill(16, y + 4, 24, y + 12, w.color());
            DrawStringCompat.draw(gui, font, "§f" + w.name(), 28, y + 4, 0xFFFFFFFF);
            DrawStringCompat.draw(gui, font,
                "§7" + ((int) Math.floor(w.x())) + ", " + ((int) Math.floor(w.y())) + ", " + ((int) Math.floor(w.z())),
                130, y + 4, 0xFF9CA3AF);
            DrawStringCompat.draw(gui, font, "§8" + dimensionLabel(w.dimension()), width - 110, y + 4, 0xFF6B7280);
        }
        gui.disableScissor();

        if (visible.size() > 0 && scrollOffset > 0) {
            DrawStringCompat.draw(gui, font, "§8▲", width - 20, LIST_TOP, 0xFF6B7280);
        }
        // Uses the same row count as refreshVisible and selectIndex, so the down arrow appears
        // exactly when rows remain below the window.
        int listH = Math.max(1, (listBottom - LIST_TOP) / ROW_H);
        if (scrollOffset + listH < visible.size()) {
            DrawStringCompat.draw(gui, font, "§8▼", width - 20, listBottom - 10, 0xFF6B7280);
        }

        boolean creative = minecraft != null && minecraft.player != null
            && minecraft.player.getAbilities() != null && minecraft.player.getAbilities().instabuild;
        DrawStringCompat.draw(gui, font,
            creative ? "§8Teleport: creative · Enter in name box adds · arrows navigate"
                : "§8Teleport locked (creative only) · arrows navigate",
            10, height - 42, 0xFF6B7280);

        // Called last, so whatever renderSuperHero paints sits over the list and labels.
        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        // Persists here as well, so closing by a path other than the Close button or Escape still
        // saves.
        persistData();
        super.onClose();
    }
}
