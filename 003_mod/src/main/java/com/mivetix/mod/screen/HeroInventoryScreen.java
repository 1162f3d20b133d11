/*
 * Client screen that shows the local player's armor, offhand and main inventory as a grid of
 * cells, with a search filter, cycling sort modes, an inspector for a clicked slot, and side
 * panels for armor and active potion effects. On every frame renderHero rebuilds the views list
 * from the live player, filters and sorts it through InventoryModel.apply, and places cells by
 * their position in that result. onPress repeats the same geometry to turn a click into a
 * position, then stores that view's slot number. Reflection reads durability, effects, slot names
 * and item icons, and falls back to defaults when a member is missing or throws.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.inventory.InventoryModel;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

@Environment(EnvType.CLIENT)
public class HeroInventoryScreen extends InputCompatScreen {

    /**
     * Cell size in pixels. With the gap, cell origins sit 22 px apart, and both render and hit
     * testing use this spacing.
     */
    private static final int CELL = 20;
    private static final int CELL_GAP = 2;
    private static final int CELL_PITCH = CELL + CELL_GAP;

    private EditBox searchBox;
    private String query = "";
    private InventoryModel.SortMode sortMode = InventoryModel.SortMode.NONE;
    /**
     * Holds an ItemView.slot() value, not a grid position, so the selection stays on the same item
     * when the filter or sort changes. -1 means nothing is selected.
     */
    private int selectedSlot = -1;
    /**
     * Starts as an immutable empty list. refreshViews replaces it with a fresh ArrayList instead
     * of clearing it.
     */
    private List<InventoryModel.ItemView> views = java.util.List.of();
    private final List<String> potionLines = new ArrayList<>();

    public HeroInventoryScreen() {
        super(Component.literal("Inventory Tools"));
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        int cx = width / 2;

        searchBox = new EditBox(mc.font, cx - 100, 8, 160, 18, Component.literal("Search items..."));
        searchBox.setMaxLength(64);
        // init also runs on every rebuild, so the current query is written back into the new box
        // and the typed text survives the widget reset.
        searchBox.setValue(query);
        searchBox.setResponder(t -> query = t == null ? "" : t);
        addRenderableWidget(searchBox);

        // The button label is fixed when the button is built, so rebuild re-runs init to show the
        // new mode name.
        addRenderableWidget(Button.builder(Component.literal("Sort: " + sortMode.name()), b -> {
            sortMode = InventoryModel.nextSortMode(sortMode);
            rebuild();
        }).pos(cx + 64, 8).size(76, 18).build());

        int footerY = height - 26;
        // A second sort control in the footer. It shares the same state and also posts a
        // notification of the new mode.
        addRenderableWidget(Button.builder(Component.literal("Sort: " + sortMode.name()), b -> {
            sortMode = InventoryModel.nextSortMode(sortMode);
            NotificationManager.info("Inventory sort: " + sortMode.name());
            rebuild();
        }).pos(10, footerY).size(100, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Clear Filter"), b -> {
            query = "";
            if (searchBox != null) {
                searchBox.setValue("");
            }
            rebuild();
        }).pos(116, footerY).size(84, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Close"), b -> McCompat.setScreen(mc, null))
                .pos(width - 60, footerY).size(50, 20).build());
    }

    private void rebuild() {
        // Removes every widget before init adds them again, so the widgets are never added twice.
        clearWidgets();
        init();
    }

    private void refreshViews() {
        Minecraft mc = Minecraft.getInstance();
        views = new ArrayList<>();
        potionLines.clear();
        if (mc == null || mc.player == null) {
            return;
        }

        // Order matters: armor slots first, then the offhand, then inventory slots. Each slot
        // value is the list size at insert time, which equals its index in the unfiltered views
        // list. stackForView relies on this numbering.
        for (EquipmentSlot slot : McCompat.armorSlots()) {
            ItemStack stack = mc.player.getItemBySlot(slot);
            views.add(toView(views.size(), stack, true, false, slotName(slot)));
        }
        views.add(toView(views.size(), mc.player.getOffhandItem(), false, false, "Offhand"));

        Inventory inv = mc.player.getInventory();
        // Reads at most 36 inventory slots. Indices 0 to 8 get the labels Hotbar 1 to 9, and the
        // rest get Slot 10 to 36.
        int size = Math.min(36, inv.getContainerSize());
        for (int i = 0; i < size; i++) {
            views.add(toView(views.size(), inv.getItem(i), false, false,
                    (i < 9 ? "Hotbar " + (i + 1) : "Slot " + (i + 1))));
        }

        potionLines.addAll(readPotionEffects(mc.player));
    }

    private InventoryModel.ItemView toView(int slot, ItemStack stack, boolean armor, boolean potion, String slotLabel) {
        if (stack == null || stack.isEmpty()) {
            // An empty or null stack becomes a placeholder with count 0, durability 100 and
            // category "empty", with the empty flag set, so the grid keeps a cell for it.
            return new InventoryModel.ItemView(slot, "", slotLabel, 0, 100,
                    "empty", true, armor, potion);
        }
        String id = McCompat.itemKeyString(stack);
        if (id == null) id = "";
        String name;
        try {
            name = stack.getDisplayName().getString();
        } catch (Throwable t) {
            name = id;
        }
        int durability = durabilityPercent(stack);
        // Every call in this screen passes potion=false, so the flag depends on the id containing
        // "potion" or "tipped_arrow".
        boolean isPotion = potion || id.contains("potion") || id.contains("tipped_arrow");
        return new InventoryModel.ItemView(slot, id, name, stack.getCount(),
                durability, InventoryModel.categoryOf(id), false, armor, isPotion);
    }

    private static int durabilityPercent(ItemStack stack) {
        try {
            Class<?> cls = stack.getClass();
            Method maxM = findMethod(cls, "getMaxDamage");
            Method dmgM = findMethod(cls, "getDamageValue");
            // Missing methods, a non-positive max, or any exception all count as full durability
            // (100).
            if (maxM == null || dmgM == null) return 100;
            int max = ((Number) maxM.invoke(stack)).intValue();
            int dmg = ((Number) dmgM.invoke(stack)).intValue();
            if (max <= 0) return 100;
            // Remaining percentage, clamped to 0..100. For example, max 250 and damage 100 give (1
            // - 0.4) * 100 = 60. Damage above max would go negative and is clamped to 0.
            return Math.max(0, Math.min(100, (int) ((1.0 - ((double) dmg / (double) max)) * 100.0)));
        } catch (Throwable t) {
            return 100;
        }
    }

    private List<String> readPotionEffects(Object player) {
        List<String> out = new ArrayList<>();
        try {
            // Found by reflection. Any failure inside the loop ends reading and returns the lines
            // collected so far.
            Method m = findMethod(player.getClass(), "getActiveEffects");
            if (m == null) return out;
            Object effects = m.invoke(player);
            if (!(effects instanceof Iterable<?> iter)) return out;
            for (Object effect : iter) {
                // getEffect gives a registry holder; value() unwraps the effect itself.
                Object mobEffect = call(call(effect, "getEffect"), "value");
                Object display = call(mobEffect, "getDisplayName");
                String name = null;
                if (display != null) {
                    Object text = call(display, "getString");
                    // If getString yields nothing, the display object's own string form is used.
                    name = text != null ? String.valueOf(text) : String.valueOf(display);
                }
                if (name == null) name = String.valueOf(mobEffect);
                Object duration = call(effect, "getDuration");
                int ticks = duration instanceof Number n ? n.intValue() : 0;
                // Durations are in ticks, and integer division by 20 gives whole seconds. For
                // example, 610 ticks shows as 30s. §7 is the gray formatting code.
                out.add(name + " §7" + (ticks / 20) + "s");
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    /**
     * Walks from the class up through its superclasses and returns the first zero-argument method
     * with that name, including non-public ones, which it makes accessible. Returns null if none
     * is found.
     */
    private static Method findMethod(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 0) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null target, a missing method, or an exception, so nested calls such as
     * call(call(x, a), b) stop quietly.
     */
    private static Object call(Object target, String method) {
        if (target == null) return null;
        Method m = findMethod(target.getClass(), method);
        if (m == null) return null;
        try {
            return m.invoke(target);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Falls back to the slot's toString when it has no usable getName.
     */
    private static String slotName(Object slot) {
        Object n = call(slot, "getName");
        return n != null ? String.valueOf(n) : String.valueOf(slot);
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // These origins and offsets must match renderHero. Otherwise clicks would select a
        // different cell from the one drawn.
        int gx = 10;
        int gy = 42;

        // armor column
        for (int i = 0; i < 4; i++) {
            int cxp = gx;
            int cyp = gy + i * CELL_PITCH;
            if (hitCell(mouseX, mouseY, cxp, cyp)) {
                selectSlot(i);
                return;
            }
        }
        // The offhand cell sits 4 px below the fourth armor cell: y = 42 + 4 * 22 + 4 = 134.
        if (hitCell(mouseX, mouseY, gx, gy + 4 * CELL_PITCH + 4)) {
            selectSlot(4);
            return;
        }

        // main 27
        int mainX = gx + CELL_PITCH + 8;
        int mainY = gy;
        for (int i = 0; i < 27; i++) {
            int col = i % 9;
            int row = i / 9;
            if (hitCell(mouseX, mouseY, mainX + col * CELL_PITCH, mainY + row * CELL_PITCH)) {
                // Grid cells map to positions 14 to 40 of the visible list, row by row, 9 per row.
                selectSlot(14 + i);
                return;
            }
        }

        // bottom hotbar
        int hotbarY = mainY + 3 * CELL_PITCH + 6;
        for (int i = 0; i < 9; i++) {
            if (hitCell(mouseX, mouseY, mainX + i * CELL_PITCH, hotbarY)) {
                selectSlot(5 + i);
                return;
            }
        }
    }

    private boolean hitCell(double mouseX, double mouseY, int cx, int cy) {
        // Bounds include the left and top edges but not the right and bottom ones, so a 20 px cell
        // covers exactly 20 pixels and clicks in the 2 px gaps hit nothing.
        return mouseX >= cx && mouseX < cx + CELL && mouseY >= cy && mouseY < cy + CELL;
    }

    /**
     * Index is a cell position in the filtered and sorted list that renderHero draws. Ignores
     * clicks on cells with no view behind them, for example when there is no player.
     */
    private void selectSlot(int viewIndex) {
        List<InventoryModel.ItemView> visible = InventoryModel.apply(views, query, sortMode);
        if (viewIndex < 0 || viewIndex >= visible.size()) return;
        selectedSlot = visible.get(viewIndex).slot();
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // 256 is GLFW's Escape key. The first press only unfocuses a focused search box, and a
        // second press closes the screen.
        if (keyCode == 256) {
            if (searchBox != null && searchBox.isFocused()) {
                searchBox.setFocused(false);
                return true;
            }
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        McCompat.setScreen(minecraft, null);
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);
        Font font = Minecraft.getInstance().font;
        // Rebuilt on every frame, so equipment and item changes show without reopening the screen.
        refreshViews();

        gui.fill(0, 0, width, 32, 0xFF0A0A0F);
        gui.fill(0, 32, width, height, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, font, "§l§dInventory Tools", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, "§7Live inventory · search + sort + inspect", 10, 17, 0xFF6B7280);

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            DrawStringCompat.draw(gui, font, "§7Join a world to see your inventory.", 10, 46, 0xFF6B7280);
            return;
        }

        // This must use the same query and sort as selectSlot, so that grid positions agree
        // between drawing and clicking.
        List<InventoryModel.ItemView> visible = InventoryModel.apply(views, query, sortMode);
        int gx = 10;
        int gy = 42;

        // armor column
        drawCell(gui, visible, 0, gx, gy, mouseX, mouseY);
        for (int i = 1; i < 4 && i < visible.size(); i++) {
            drawCell(gui, visible, i, gx, gy + i * CELL_PITCH, mouseX, mouseY);
        }
        // offhand cell, set slightly apart below the armor column
        if (visible.size() > 4) {
            drawCell(gui, visible, 4, gx, gy + 4 * CELL_PITCH + 4, mouseX, mouseY);
        }

        int mainX = gx + CELL_PITCH + 8;
        int mainY = gy;
        for (int i = 0; i < 27 && (i + 14) < visible.size(); i++) {
            drawCell(gui, visible, 14 + i, mainX + (i % 9) * CELL_PITCH, mainY + (i / 9) * CELL_PITCH, mouseX, mouseY);
        }

        int hotbarY = mainY + 3 * CELL_PITCH + 6;
        for (int i = 0; i < 9 && (i + 5) < visible.size(); i++) {
            drawCell(gui, visible, 5 + i, mainX + i * CELL_PITCH, hotbarY, mouseX, mouseY);
        }

        // The side panel starts at 40 + 9 * 22 + 14 = 252. On narrow screens it moves to width -
        // 150, but never left of mainX + 120 = 160.
        int rx = mainX + 9 * CELL_PITCH + 14;
        int ry = 42;
        if (rx > width - 120) {
            rx = Math.max(mainX + 120, width - 150);
        }

        DrawStringCompat.draw(gui, font, "§6Summary", rx, ry, 0xFFFFFFFF);
        ry += 12;
        long hotbarFill = InventoryModel.fillCount(views.subList(Math.min(5, views.size()), Math.min(14, views.size())));
        DrawStringCompat.draw(gui, font, "§7Visible: §f" + visible.size() + "  §7Total stacks: §f" + InventoryModel.totalStacks(views), rx, ry, 0xFF9CA3AF);
        ry += 12;
        DrawStringCompat.draw(gui, font, "§7Sort: §f" + sortMode.name() + "  §7Filter: §f" + (query.isBlank() ? "none" : query), rx, ry, 0xFF9CA3AF);
        ry += 14;

        DrawStringCompat.draw(gui, font, "§6Armor Status", rx, ry, 0xFFFFFFFF);
        ry += 12;
        int armorCount = 0;
        // As a fallback, each worn piece among the first four views counts as 1.0 defense.
        double defense = 0;
        for (int i = 0; i < 4 && i < views.size(); i++) {
            InventoryModel.ItemView v = views.get(i);
            if (!v.empty()) {
                armorCount++;
                defense += 1.0;
            }
        }
        // prefer the bootstrap's armor value when available
        MiveTixBootstrap bs = MiveTixMod.getBootstrap();
        if (bs != null && bs.inventory() != null) {
            try {
                // When the bootstrap's inventory feature exists, its armor total replaces the
                // count. An exception here keeps the fallback.
                defense = bs.inventory().getTotalArmorValue();
            } catch (Throwable ignored) {
            }
        }
        DrawStringCompat.draw(gui, font, "§7Pieces: §f" + armorCount + "/4  §7Defense: §f" + String.format("%.1f", defense), rx, ry, 0xFF9CA3AF);
        ry += 12;
        for (int i = 0; i < 4 && i < views.size(); i++) {
            InventoryModel.ItemView v = views.get(i);
            String label = v.empty() ? "§8empty" : "§f" + truncate(v.displayLabel(), 90) + " §7" + v.durabilityPercent() + "%";
            DrawStringCompat.draw(gui, font, label, rx, ry, 0xFF9CA3AF);
            ry += 10;
        }
        ry += 4;

        DrawStringCompat.draw(gui, font, "§6Potion Effects", rx, ry, 0xFFFFFFFF);
        ry += 12;
        if (potionLines.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§8None active", rx, ry, 0xFF6B7280);
            ry += 10;
        } else {
            for (String line : potionLines) {
                // Stops listing effects once the next line would pass height - 60, which leaves
                // room for the inspector below.
                if (ry > height - 60) break;
                DrawStringCompat.draw(gui, font, "§7" + truncate(line, 120), rx, ry, 0xFF9CA3AF);
                ry += 10;
            }
        }
        ry += 4;

        DrawStringCompat.draw(gui, font, "§6Inspector", rx, ry, 0xFFFFFFFF);
        ry += 12;
        // Looks up by slot in the unfiltered views, so a selected item still shows here after the
        // filter hides its cell.
        InventoryModel.ItemView selected = findViewBySlot(selectedSlot);
        if (selected != null && !selected.empty()) {
            DrawStringCompat.draw(gui, font, "§f" + truncate(selected.displayLabel(), 120), rx, ry, 0xFFFFFFFF);
            ry += 10;
            DrawStringCompat.draw(gui, font, "§7Id: §f" + truncate(selected.itemId(), 110), rx, ry, 0xFF9CA3AF);
            ry += 10;
            DrawStringCompat.draw(gui, font, "§7Count: §f" + selected.count(), rx, ry, 0xFF9CA3AF);
            ry += 10;
            DrawStringCompat.draw(gui, font, "§7Durability: §f" + selected.durabilityPercent() + "%", rx, ry, 0xFF9CA3AF);
            ry += 10;
            DrawStringCompat.draw(gui, font, "§7Category: §f" + selected.category()
                            + (selected.armor() ? " §7(armor)" : "")
                            + (selected.potion() ? " §7(potion)" : ""),
                    rx, ry, 0xFF9CA3AF);
        } else {
            DrawStringCompat.draw(gui, font, "§8Click a slot to inspect", rx, ry, 0xFF6B7280);
        }
    }

    private InventoryModel.ItemView findViewBySlot(int slotIndex) {
        for (InventoryModel.ItemView v : views) {
            if (v.slot() == slotIndex) return v;
        }
        return null;
    }

    /**
     * Draws the cell background, a 1 px border (purple when selected), a hover highlight on
     * non-empty cells, then the icon, the count and the durability bar.
     */
    private void drawCell(GuiGraphics gui, List<InventoryModel.ItemView> visible, int index, int cx, int cy, int mouseX, int mouseY) {
        if (index < 0 || index >= visible.size()) return;
        InventoryModel.ItemView v = visible.get(index);
        boolean hover = mouseX >= cx && mouseX < cx + CELL && mouseY >= cy && mouseY < cy + CELL;
        boolean selected = v.slot() == selectedSlot;

        gui.fill(cx, cy, cx + CELL, cy + CELL, v.empty() ? 0xFF16162A : 0xFF1E1E35);
        gui.fill(cx, cy, cx + CELL, cy + 1, selected ? 0xFFA78BFA : 0xFF2A2A4A);
        gui.fill(cx, cy + CELL - 1, cx + CELL, cy + CELL, selected ? 0xFFA78BFA : 0xFF2A2A4A);
        gui.fill(cx, cy, cx + 1, cy + CELL, selected ? 0xFFA78BFA : 0xFF2A2A4A);
        gui.fill(cx + CELL - 1, cy, cx + CELL, cy + CELL, selected ? 0xFFA78BFA : 0xFF2A2A4A);

        if (hover && !v.empty()) {
            gui.fill(cx + 1, cy + 1, cx + CELL - 1, cy + CELL - 1, 0x30FFFFFF);
        }

        if (!v.empty()) {
            drawIcon(gui, v, cx + 2, cy + 2);
            if (v.count() > 1) {
                String count = String.valueOf(v.count());
                // The count is right-aligned 2 px inside the cell edge and is only drawn for
                // stacks of more than one.
                DrawStringCompat.draw(gui, font, "§f" + count, cx + CELL - font.width(count) - 2, cy + CELL - 9, 0xFFFFFFFF);
            }
            if (v.durabilityPercent() < 100) {
                int pct = v.durabilityPercent();
                // The bar spans the 16 px inner width scaled by the percentage. For example, 50%
                // gives 8 px. It is green above 60, amber above 25, and red otherwise.
                int barW = (int) ((CELL - 4) * (pct / 100.0));
                gui.fill(cx + 2, cy + CELL - 3, cx + CELL - 2, cy + CELL - 2, 0xFF202030);
                int color = pct > 60 ? 0xFF22C55E : pct > 25 ? 0xFFFBBF24 : 0xFFEF4444;
                gui.fill(cx + 2, cy + CELL - 3, cx + 2 + barW, cy + CELL - 2, color);
            }
        }
    }

    private void drawIcon(GuiGraphics gui, InventoryModel.ItemView v, int x, int y) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.player == null) return;
            ItemStack stack = stackForView(v);
            if (stack == null || stack.isEmpty()) return;
            // Looks for any public three-parameter renderItem on the graphics object and calls it
            // with stack, x and y. Returning early skips the letter fallback.
            for (Method m : gui.getClass().getMethods()) {
                if (m.getName().equals("renderItem") && m.getParameterCount() == 3) {
                    m.invoke(gui, stack, x, y);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }

        // Reached when no icon was drawn, including when no stack or method was found or the call
        // threw. It draws the first letter of the label in upper case.
        String label = v.displayLabel();
        if (!label.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§e" + label.substring(0, 1).toUpperCase(), x + 5, y + 5, 0xFFFBBF24);
        }
    }

    private ItemStack stackForView(InventoryModel.ItemView v) {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return null;
        try {
            // Decodes the numbering from refreshViews: 0 to 3 are armor slots in armorSlots order,
            // 4 is the offhand, and 5 and up map to inventory index slot - 5.
            if (v.armor() && v.slot() >= 0 && v.slot() <= 3) {
                EquipmentSlot[] slots = McCompat.armorSlots();
                int idx = v.slot();
                if (idx >= 0 && idx < slots.length) {
                    return mc.player.getItemBySlot(slots[idx]);
                }
            } else if (v.slot() == 4) {
                return mc.player.getOffhandItem();
            } else {
                int idx = v.slot() - 5;
                if (idx < 0 || idx >= mc.player.getInventory().getContainerSize()) return null;
                return mc.player.getInventory().getItem(idx);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private String truncate(String text, int maxWidth) {
        if (text == null) return "";
        if (font.width(text) <= maxWidth) return text;
        String s = text;
        // Removes one character at a time until the text plus "..." fits. If nothing fits, only
        // "..." is returned.
        while (!s.isEmpty() && font.width(s + "...") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "...";
    }
}
