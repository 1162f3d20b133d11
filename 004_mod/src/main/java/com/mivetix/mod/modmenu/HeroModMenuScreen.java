/*
 * Draws an in-game feature browser and turns mouse and keyboard input into changes on the shared
 * FeatureRegistry and FeatureUsageTracker. Each frame, renderHero rebuilds the filtered list from
 * visibleFeatures(), works out columns and row offsets with computeLayout and computeRowTops, and
 * paints tabs, the favorites and recent chip sections, cards, overlays and the footer. The click,
 * drag, scroll and key handlers recompute that same geometry from the same state, so their hit
 * zones line up with what was drawn. Drawing and input share mutable fields: scroll targets, the
 * selected, expanded and info card, the open context menu, drag state, and per-card animation
 * maps. maxScroll and the empty-state chip rectangles are only refreshed while rendering, so input
 * handlers act on the values from the last drawn frame.
 */
package com.mivetix.mod.modmenu;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.keybind.HeroKeybindCompat;
import com.mivetix.mod.keybind.KeybindManager;
import com.mivetix.mod.screen.HeroCompatScreen;
import com.mivetix.mod.screen.HeroSettingsScreen;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.ui.AnimationUtil;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Mod Menu overview screen: search, category tabs, favorites / recent sections,
 * a card grid with inline expanded details, and smooth toggle/scroll transitions.
 */
public class HeroModMenuScreen extends InputCompatScreen {
    // ── layout constants (px) ───────────────────────────────────
    private static final int PAD = 10;
    /**
     * The rows chain down from the header, so with these values the search row starts at y 34, the
     * HUD row at 56, the tab strip at 78 and the card grid at 104. Hit tests and drawing read the
     * same constants, so changing one moves both together.
     */
    private static final int HEADER_H = 28;
    private static final int SEARCH_Y = HEADER_H + 6;
    private static final int SEARCH_H = 18;
    private static final int HUD_ROW_Y = SEARCH_Y + SEARCH_H + 4;
    private static final int HUD_ROW_H = 18;
    private static final int TABS_Y = SEARCH_Y + SEARCH_H + HUD_ROW_H + 8;
    private static final int TAB_H = 20;
    private static final int GRID_TOP = TABS_Y + TAB_H + 6;
    /**
     * Footer strip height. The footer buttons sit at height - 26 + 3 and are FOOTER_H - 6 = 20 px
     * tall, and gridBottom() stops the card viewport 2 px above this strip.
     */
    private static final int FOOTER_H = 26;

    private static final int GAP = 6;
    /**
     * Lower bound used only to choose the column count; the real card width comes from
     * computeLayout, which shares the leftover space between the columns.
     */
    private static final int CARD_MIN_W = 168;
    private static final int CARD_H = 64;
    /**
     * Extra height added below CARD_H for the one expanded card. The inline details drawn at
     * offsets 5 to 70 below CARD_H, and their click zones, all have to fit inside these 76 px.
     */
    private static final int EXPANDED_EXTRA = 76;
    private static final int TOGGLE_W = 34;
    private static final int TOGGLE_H = 16;
    private static final int ICON_TILE = 24;
    /**
     * Upper limit on the rounding in fillRounded; smaller rectangles are rounded by at most half
     * their shorter side.
     */
    private static final int CORNER_R = 2;
    private static final int SECTION_H = 16;
    /**
     * Height of a favorites or recent chip. sectionsHeight, featureAt, handleGridClick and
     * drawSections all step by SECTION_H, then CHIP_H, then 4 px, and must agree on that sequence.
     */
    private static final int CHIP_H  = 14;

    /** Unicode symbol for a category (BMP glyphs). */
    private static String iconFor(FeatureRegistry.Category cat) {
        // The switch lists every category with no default branch, so adding a constant to
        // FeatureRegistry.Category without a case here, in accentFor and in shortLabel stops the
        // build rather than failing at run time.
        return switch (cat) {
            case VISUAL -> "◉";
            case HUD -> "□";
            case SOCIAL -> "♥";
            case PERFORMANCE -> "↑";
            case TOOLS -> "⚙";
            case MISC -> "☆";
            case GAMEPLAY -> "⚔";
            case CHAT -> "♪";
            case SECURITY -> "✚";
            case STORAGE -> "♠";
            case NETWORK -> "☎";
            case AUDIO -> "♫";
            case INTERFACE -> "☰";
            case ACCESSIBILITY -> "☑";
            case DEVELOPER -> "⚒";
            case SYSTEM -> "♬";
        };
    }

    /** Per-category accent colour (ARGB). */
    private static int accentFor(FeatureRegistry.Category cat) {
        // The All tab carries a null category and drawTabs passes it here. A switch on null
        // throws, so null gets its own early return with the header's purple.
        if (cat == null) return 0xFF7C3AED;
        return switch (cat) {
            case VISUAL -> 0xFFA78BFA;
            case HUD -> 0xFF22D3EE;
            case SOCIAL -> 0xFFF472B6;
            case PERFORMANCE -> 0xFF22C55E;
            case TOOLS -> 0xFFF59E0B;
            case MISC -> 0xFF94A3B8;
            case GAMEPLAY -> 0xFFF87171;
            case CHAT -> 0xFFFBBF24;
            case SECURITY -> 0xFFFB7185;
            case STORAGE -> 0xFFD97706;
            case NETWORK -> 0xFF3B82F6;
            case AUDIO -> 0xFFE879F9;
            case INTERFACE -> 0xFF2DD4BF;
            case ACCESSIBILITY -> 0xFF4ADE80;
            case DEVELOPER -> 0xFF64748B;
            case SYSTEM -> 0xFF818CF8;
        };
    }

    /** Force alpha onto an ARGB colour. */
    private static int withAlpha(int argb, int a) {
        // Replaces the top byte and keeps the RGB: withAlpha(0xFF7C3AED, 0xC0) gives 0xC07C3AED.
        // Callers keep the alpha within 0..255 themselves, for example with Math.min(alpha + 48,
        // 255).
        return (a << 24) | (argb & 0xFF_FFFFFF);
    }

    /** 1px corner-rounded fill (two clipped corners). */
    private static void fillRounded(GuiGraphics gui, int x, int y, int w, int h, int color) {
        // Overlapping a horizontal band inset by r, a vertical band inset by r and a rectangle
        // inset by 1 leaves the outermost corner pixels unpainted. With r = 2 these are (0,0),
        // (1,0) and (0,1) at each corner; rectangles under 2 px on a side have r = 0 and get a
        // plain fill.
        int r = Math.min(CORNER_R, Math.min(w, h) / 2);
        if (r <= 0) { gui.fill(x, y, x + w, y + h, color); return; }
        gui.fill(x + r, y, x + w - r, y + h, color);
        gui.fill(x, y + r, x + w, y + h - r, color);
        gui.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
    }

    /** Rounded border: fills the whole rect; callers paint the interior inset by 1px on top. */
    private static void strokeRounded(GuiGraphics gui, int x, int y, int w, int h, int borderColor) {
        // Paints a solid rounded block of the border colour. The visible outline only appears
        // because every caller then calls fillRounded inset by 1 px with the interior colour.
        fillRounded(gui, x, y, w, h, borderColor);
    }

    /** Display label of the keybind bound to a feature id; null when unbound. */
    private String keybindLabel(String featureId) {
        try {
            KeybindManager kb = MiveTixMod.getKeybindManager();
            if (kb == null) return null;
            // The panic feature is stored under a different binding name than its feature id, so
            // it is mapped before the lookup; every other feature id is used as its binding name
            // unchanged.
            String action = "panic_mode".equals(featureId) ? "panic" : featureId;
            Integer key = kb.getBindings().get(action);
            // Both -1 and 0 count as "no key", as does a missing entry, so the expanded card then
            // shows "no keybind".
            if (key == null || key.intValue() == -1 || key.intValue() == 0) return null;
            InputConstants.Key k = HeroKeybindCompat.key(key.intValue());
            return k.getDisplayName().getString();
        } catch (Throwable t) {
            return null;
        }
    }

    public HeroModMenuScreen() {
        // Screen title passed to the parent screen; the visible header text is drawn separately in
        // renderHero.
        super(Component.literal("MiveTix"));
    }

    // ── state ───────────────────────────────────────────────────
    private FeatureRegistry.Category selectedCategory = null;   // null = All
    private EditBox searchBox;
    private String searchText = "";
    /**
     * Input handlers move only targetScroll, and renderHero eases scrollPos toward it every frame.
     * Handlers that set both to 0 make the view jump instead of glide.
     */
    private float scrollPos;       // smoothed
    private float targetScroll;
    /**
     * Recomputed only inside renderHero from the current content height, so scroll and selection
     * clamps between frames use the value from the last drawn frame.
     */
    private float maxScroll;
    /**
     * Id of the single expanded card, or null. Only this card gets EXPANDED_EXTRA added to its
     * height, and changing it reflows every row below it.
     */
    private String expandedId;
    private String infoId;              // featureId shown in the info panel overlay
    private int tabScrollX;             // horizontal tab strip scroll
    private final List<TabEntry> tabs = new ArrayList<>();
    private boolean favoritesFilter = false;
    /**
     * Can point past the end after the filter changes; every key handler that reads it checks it
     * against the current visible size first.
     */
    private int selectedCard = -1;     // keyboard-navigated card index within visibleFeatures
    private final com.mivetix.mod.modmenu.FeatureUsageTracker usage =
            com.mivetix.mod.modmenu.FeatureUsageTracker.get();
    /**
     * Filled by drawEmptyState and read by handleEmptyStateClick; entry i of emptyChipRects holds
     * the {x, y, w, h} of chip i in emptyChips.
     */
    private final List<ModMenuEmptyState.Chip> emptyChips = new ArrayList<>();
    private final List<int[]> emptyChipRects = new ArrayList<>();
    // right-click context menu
    private String ctxId; private int ctxX; private int ctxY; private int ctxSelected;
    /**
     * Menu entry; run() is the record accessor that returns the Runnable, so callers invoke
     * run().run() to execute it.
     */
    private record ContextAction(String label, Runnable run) {}
    private final List<ContextAction> ctxActions = new ArrayList<>();
    // drag-to-reorder cards
    private int dragFromIndex = -1;
    private double dragStartX, dragStartY;
    private boolean dragMoved;
    // per-card smoothed toggle-pill progress (0 = off .. 1 = on), animated toward state
    private final java.util.Map<String, Float> toggleAnim = new java.util.HashMap<>();
    private float lastFrameDelta = 0.05f;
    // short-lived toggle flash (green on / red off) so state changes read visually
    private record Flash(boolean on, float timeLeft) {}
    /**
     * Keys are feature ids. toggleFeature adds an entry and renderHero counts timeLeft down each
     * frame, removing the entry once it reaches zero.
     */
    private final java.util.Map<String, Flash> toggleFlash = new java.util.HashMap<>();
    private static final float FLASH_SECONDS = 0.45f;
    // persisted custom order (registry key)
    private static final String KEY_ORDER = "menu.order";

    /** A tab in the category strip: null category = "All". */
    private record TabEntry(FeatureRegistry.Category category, String label, String icon, int width) {}

    // ---------------------------------------------------------------------

    @Override
    protected void init() {
        // Runs on first open and again on every rebuild(); the parent sets up the screen before
        // the tab widths are measured with this.font.
        super.init();
        // Tabs are rebuilt on every init, so their counts and widths follow the registry and the
        // current screen width.
        buildTabs();

        // Search field.
        int searchW = Math.max(80, this.width - PAD * 2 - 208 - 8);
        this.searchBox = new EditBox(this.font, PAD, SEARCH_Y, searchW, SEARCH_H,
                Component.literal("Search"));
        this.searchBox.setMaxLength(64);
        this.searchBox.setValue(searchText);
        // Search is stored in lower case, and any edit moves the view and the keyboard selection
        // back to the first card.
        this.searchBox.setResponder(text -> {
            searchText = text == null ? "" : text.toLowerCase(Locale.ROOT);
            targetScroll = 0;
            scrollPos = 0;
            selectedCard = 0;
        });
        // The box is recreated on each rebuild, so setValue(searchText) above carries the query
        // over to the new widget.
        this.addRenderableWidget(searchBox);

        // Toolbar buttons.
        int bx = this.width - PAD - 208;
        // The four toolbar buttons are 60 + 64 + 50 + 22 px wide with 4 px gaps, 208 px in all,
        // which is why bx sits 208 px in from the right padding.
        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("Enable All"), b -> setAllVisible(true))
                .pos(bx, SEARCH_Y).size(60, SEARCH_H).build());
        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("Disable All"), b -> setAllVisible(false))
                .pos(bx + 64, SEARCH_Y).size(64, SEARCH_H).build());
        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("Reset"), b -> resetVisible())
                .pos(bx + 132, SEARCH_Y).size(50, SEARCH_H).build());
        // The label is fixed when the button is built, so the handler calls rebuild() to recreate
        // the button with the other star after flipping the filter.
        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal(favoritesFilter ? "★" : "☆"), b -> {
                    favoritesFilter = !favoritesFilter;
                    selectedCard = 0;
                    targetScroll = 0; scrollPos = 0;
                    rebuild();
                })
                .pos(bx + 186, SEARCH_Y).size(22, SEARCH_H).build());

        // HUD-row actions.
        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("Enable All HUD"), b -> setAllHudFeatures(true))
                .pos(PAD, HUD_ROW_Y).size(88, HUD_ROW_H).build());
        // The HUD row spans y 56 to 74. These buttons act on every HUD-category feature or on the
        // HUD layout, whatever the current filter.
        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("Disable All HUD"), b -> setAllHudFeatures(false))
                .pos(PAD + 92, HUD_ROW_Y).size(94, HUD_ROW_H).build());
        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("Reset HUD Layout"), b -> resetHudLayout())
                .pos(PAD + 190, HUD_ROW_Y).size(98, HUD_ROW_H).build());

        // Footer buttons.
        int fy = this.height - FOOTER_H + 3;
        // Compat and Settings pass this screen to the new screen; Close sets no screen at all.
        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("Compat"),
                b -> com.mivetix.mod.compat.McCompat.setScreen(this.minecraft, new HeroCompatScreen(this)))
                .pos(this.width - PAD - 200 - 14, fy).size(82, FOOTER_H - 6).build());
        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("Settings"),
                b -> com.mivetix.mod.compat.McCompat.setScreen(this.minecraft, new HeroSettingsScreen(this)))
                .pos(this.width - PAD - 128, fy).size(74, FOOTER_H - 6).build());
        this.addRenderableWidget(net.minecraft.client.gui.components.Button.builder(
                Component.literal("Close"),
                b -> com.mivetix.mod.compat.McCompat.setScreen(this.minecraft, null))
                .pos(this.width - PAD - 50, fy).size(50, FOOTER_H - 6).build());
    }

    private void rebuild() {
        // Clears every widget before init() adds them again; without the clear, each rebuild would
        // stack duplicate buttons and search boxes.
        this.clearWidgets();
        init();
    }

    private void buildTabs() {
        tabs.clear();
        // The count is the whole registry size, while category tabs show their own category's
        // count.
        tabs.add(new TabEntry(null, "All " + FeatureRegistry.getAllFeatures().size(), "★", 0));
        for (FeatureRegistry.Category cat : FeatureRegistry.Category.values()) {
            List<FeatureRegistry.Feature> list = FeatureRegistry.getByCategory(cat);
            // Categories with no features get no tab, so the strip and cycleCategory only step
            // through categories that have content.
            if (!list.isEmpty()) {
                tabs.add(new TabEntry(cat, shortLabel(cat) + " " + list.size(), iconFor(cat), 0));
            }
        }
        // Compute tab widths.
        List<TabEntry> sized = new ArrayList<>(tabs.size());
        // Second pass: records are immutable, so each tab is recreated with its measured width,
        // which is the text width plus 14 px padding.
        for (TabEntry t : tabs) {
            int tw = font.width(t.icon + " " + t.label) + 14;
            sized.add(new TabEntry(t.category(), t.label(), t.icon(), tw));
        }
        tabs.clear();
        tabs.addAll(sized);
        // Clamp scroll so the active strip stays within bounds after widths shift.
        int avail = this.width - PAD * 2 - 8;
        // Keeps the strip scroll inside [0, total - avail]. At width 854 avail is 826, so tabs
        // 1000 px wide in total allow up to 174 px of scroll, and a stored 300 drops to 174.
        tabScrollX = Math.max(0, Math.min(tabScrollX, Math.max(0, tabsTotalWidth() - avail)));
    }

    private int tabsTotalWidth() {
        int t = 0;
        for (TabEntry e : tabs) t += e.width();
        return t;
    }

    private static String shortLabel(FeatureRegistry.Category c) {
        return switch (c) {
            case VISUAL -> "Visual";
            case HUD -> "HUD";
            case SOCIAL -> "Social";
            case PERFORMANCE -> "Perf";
            case TOOLS -> "Tools";
            case MISC -> "Misc";
            case GAMEPLAY -> "Gameplay";
            case CHAT -> "Chat";
            case SECURITY -> "Security";
            case STORAGE -> "Storage";
            case NETWORK -> "Network";
            case AUDIO -> "Audio";
            case INTERFACE -> "UI";
            case ACCESSIBILITY -> "A11y";
            case DEVELOPER -> "Dev";
            case SYSTEM -> "System";
        };
    }

    // ── filtered/visible helpers ────────────────────────────────

    private List<FeatureRegistry.Feature> visibleFeatures() {
        List<FeatureRegistry.Feature> src = FeatureRegistry.getAllFeatures();
        List<FeatureRegistry.Feature> out = new ArrayList<>(src.size());
        for (FeatureRegistry.Feature f : src) {
            // The category filter only applies without a query; any search spans every category.
            if (searchText.isEmpty()
                    && selectedCategory != null && f.category() != selectedCategory) continue;
            if (favoritesFilter && !usage.isFavorite(f.id())) continue;
            out.add(f);
        }
        // While searching, the list built above is discarded and replaced by FuzzyMatch's ranked
        // result over the whole registry, and only the favorites filter is applied again
        // afterward.
        if (!searchText.isEmpty()) {
            // Subsequence-fuzzy, relevance-ranked search across name + id + description.
            List<FeatureRegistry.Feature> r = FuzzyMatch.filter(searchText, src,
                    List.of(FeatureRegistry.Feature::name, FeatureRegistry.Feature::id,
                            FeatureRegistry.Feature::description));
            out = new ArrayList<>(r);
            if (favoritesFilter) out.removeIf(f -> !usage.isFavorite(f.id()));
        } else {
            // Apply the persisted custom order (drag-to-reorder) when not searching.
            Map<String, Integer> order = loadOrder();
            if (!order.isEmpty()) {
                // Ids missing from the saved order rank at Integer.MAX_VALUE. List.sort is stable,
                // so those features follow all ranked ones in registry order.
                out.sort(Comparator.comparingInt(f -> order.getOrDefault(f.id(), Integer.MAX_VALUE)));
            }
        }
        return out;
    }

    private List<FeatureRegistry.Feature> favoriteFeatures() {
        List<FeatureRegistry.Feature> out = new ArrayList<>();
        // Follows the tracker's favorites order, skips ids no longer in the registry, and stops at
        // 8 features.
        for (String id : usage.favorites()) {
            FeatureRegistry.Feature f = findFeature(id);
            if (f != null) out.add(f);
            if (out.size() >= 8) break;
        }
        return out;
    }

    private List<FeatureRegistry.Feature> recentFeatures() {
        List<FeatureRegistry.Feature> out = new ArrayList<>();
        for (String id : usage.recent()) {
            FeatureRegistry.Feature f = findFeature(id);
            // A feature that is also a favorite is left out here so it does not show in both
            // sections; this section is also capped at 8.
            if (f != null && !usage.isFavorite(f.id())) out.add(f);
            if (out.size() >= 8) break;
        }
        return out;
    }

    private FeatureRegistry.Feature findFeature(String id) {
        for (FeatureRegistry.Feature f : FeatureRegistry.getAllFeatures()) {
            if (f.id().equals(id)) return f;
        }
        return null;
    }

    private boolean sectionsVisible() {
        // The chip sections only appear on the unfiltered All view: no query, no category and no
        // favorites filter.
        return searchText.isEmpty() && selectedCategory == null && !favoritesFilter;
    }

    private record Layout(int columns, int cardW) {}

    private Layout computeLayout() {
        int contentW = this.width - PAD * 2;
        // At width 854 contentW is 834 and (834 + 6) / 174 gives 4 columns of (834 - 18) / 4 = 204
        // px; at width 400 it gives 2 columns of 187 px. The count is clamped to 1..4.
        int cols = Math.max(1, Math.min(4, (contentW + GAP) / (CARD_MIN_W + GAP)));
        int cardW = (contentW - GAP * (cols - 1)) / cols;
        return new Layout(cols, cardW);
    }

    /** Height of a card, including its inline expansion if it's the expanded one. */
    private int cardHeight(FeatureRegistry.Feature f) {
        // Only the card whose id equals expandedId grows, so a null expandedId means every card is
        // CARD_H tall.
        return CARD_H + (f.id().equals(expandedId) ? EXPANDED_EXTRA : 0);
    }

    /** Total height of the favorites and recent-features sections (0 if nothing to show). */
    private int sectionsHeight(List<FeatureRegistry.Feature> favs, List<FeatureRegistry.Feature> recents) {
        // Each non-empty section costs 16 + 14 + 4 = 34 px, so both sections push the grid down by
        // 68 px; when sections are hidden the result is 0 even if the lists are non-empty.
        if (!sectionsVisible()) return 0;
        int h = 0;
        if (!favs.isEmpty()) h += SECTION_H + CHIP_H + 4;
        if (!recents.isEmpty()) h += SECTION_H + CHIP_H + 4;
        return h;
    }

    /** Compute y offsets for each card row, accounting for the expanded card. */
    private int[] computeRowTops(List<FeatureRegistry.Feature> visible, Layout layout) {
        // tops[r] is row r's offset within the grid and the final entry is the total height
        // including one trailing GAP. For 5 cards in 2 columns with card 2 expanded, the rows are
        // 64, 140 and 64 px tall, giving tops [0, 70, 216, 286].
        int rows = (visible.size() + layout.columns() - 1) / layout.columns();
        int[] tops = new int[Math.max(1, rows + 1)];
        int y = 0;
        for (int r = 0; r < rows; r++) {
            tops[r] = y;
            int rowMax = CARD_H;
            for (int c = 0; c < layout.columns(); c++) {
                int idx = r * layout.columns() + c;
                if (idx < visible.size()) {
                    rowMax = Math.max(rowMax, cardHeight(visible.get(idx)));
                }
            }
            y += rowMax + GAP;
        }
        tops[rows] = y;
        return tops;
    }

    private int contentHeight(int[] rowTops, int sectionSpace) {
        // Drops the trailing GAP from the last row end: in the example above with no sections the
        // content is 286 - 6 = 280 px tall.
        return sectionSpace + (rowTops.length > 0 ? rowTops[rowTops.length - 1] - GAP : 0);
    }

    private int gridBottom() {
        // Bottom edge of the card viewport; rendering scissors at this line and clicks below it
        // are not treated as grid clicks.
        return this.height - FOOTER_H - 2;
    }

    // ── bulk actions ────────────────────────────────────────────

    private void setAllVisible(boolean enabled) {
        // Release an engaged Panic before the bulk edit.
        releasePanicForBulkEdit();
        // Bulk actions work on the current filtered list, meaning search, category and favorites
        // together, not on every registered feature. Panic is a master switch, not one of them.
        for (FeatureRegistry.Feature f : visibleFeatures()) {
            if ("panic_mode".equals(f.id())) continue;
            FeatureRegistry.setEnabled(f.id(), enabled);
        }
        // Saved once after the whole loop rather than per feature.
        FeatureRegistry.save();
    }

    private void resetVisible() {
        releasePanicForBulkEdit();
        for (FeatureRegistry.Feature f : visibleFeatures()) {
            // Unlike setAllVisible, this loop does not skip panic_mode, so a listed panic feature
            // is also returned to its default.
            FeatureRegistry.setEnabled(f.id(), f.defaultEnabled());
        }
        FeatureRegistry.save();
    }

    private void setAllHudFeatures(boolean enabled) {
        releasePanicForBulkEdit();
        // Works on the HUD category from the registry, whatever the search, tab or favorites
        // filter.
        for (FeatureRegistry.Feature f : FeatureRegistry.getByCategory(FeatureRegistry.Category.HUD)) {
            FeatureRegistry.setEnabled(f.id(), enabled);
        }
        FeatureRegistry.save();
    }

    private void releasePanicForBulkEdit() {
        // Disables panic_mode only when the registry reports it engaged; otherwise the bulk edit
        // runs without touching it.
        if (FeatureRegistry.isPanicEngaged()) {
            FeatureRegistry.setEnabled("panic_mode", false);
        }
    }

    private void resetHudLayout() {
        com.mivetix.mod.feature.hud.HudElementManager hud =
                com.mivetix.mod.feature.hud.HudElementManager.get();
        // Without a HUD element manager this button does nothing.
        if (hud == null) return;
        hud.reset();
        hud.save();
    }

    private void toggleFeature(FeatureRegistry.Feature f) {
        // The new state is derived from the registry at click time, so clicks and key presses made
        // between frames each flip it again.
        boolean next = !FeatureRegistry.isEnabled(f.id());
        FeatureRegistry.setEnabled(f.id(), next);
        // Only record recents on enable.
        if (next) usage.recordToggle(f.id());
        // Both stores are written on every toggle, so a flip survives even if the screen is never
        // closed normally.
        usage.save();
        FeatureRegistry.save();
        // Flash the card border green (on) or red (off) for a moment.
        toggleFlash.put(f.id(), new Flash(next, FLASH_SECONDS));
    }

    private void toggleFavorite(FeatureRegistry.Feature f) {
        // The tracker flips the membership; the star glyph and the sections pick up the change on
        // the next frame.
        usage.toggleFavorite(f.id());
        usage.save();
    }

    private void resetFeature(FeatureRegistry.Feature f) {
        FeatureRegistry.setEnabled(f.id(), f.defaultEnabled());
        FeatureRegistry.save();
    }

    private void selectCard(int index) {
        List<FeatureRegistry.Feature> visible = visibleFeatures();
        // An empty list clears the selection to -1 so no card is highlighted.
        if (visible.isEmpty()) { selectedCard = -1; return; }
        // Clamps rather than wraps: on 10 visible cards, Arrow Down from index 8 in 4 columns asks
        // for 12 and lands on 9.
        selectedCard = Math.max(0, Math.min(index, visible.size() - 1));
        ensureSelectionVisible(visible);
    }

    private void ensureSelectionVisible(List<FeatureRegistry.Feature> visible) {
        if (selectedCard < 0 || visible.isEmpty()) return;
        Layout layout = computeLayout();
        int[] rowTops = computeRowTops(visible, layout);
        int row = selectedCard / layout.columns();
        // Guards the rowTops[row + 1] read below; a selection past the last row leaves the scroll
        // unchanged.
        if (row >= rowTops.length - 1) return;
        int spaceAbove = sectionsHeight(favoriteFeatures(), recentFeatures());
        int top = spaceAbove + rowTops[row];
        int bottom = top + rowTops[row + 1] - rowTops[row] - GAP;
        int viewH = gridBottom() - GRID_TOP;
        // Scrolls just enough to show the whole card. With a 348 px viewport, a card spanning
        // 400..464 at target 0 sets the target to 464 - 348 = 116, and the result is then clamped
        // to [0, maxScroll].
        if (top < targetScroll) targetScroll = top;
        else if (bottom > targetScroll + viewH) targetScroll = bottom - viewH;
        targetScroll = Math.max(0, Math.min(targetScroll, maxScroll));
    }

    // ── click handling ──────────────────────────────────────────

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Order of precedence: an open context menu takes the click, then an open info panel is
        // closed by any click, and only then do tabs, the grid or the empty-state chips react.
        if (ctxId != null) { handleContextClick(mouseX, mouseY); return; }
        if (infoId != null) { infoId = null; return; }
        if (button == 0) {
            if (handleEmptyStateClick(mouseX, mouseY)) return;
            if (mouseY >= TABS_Y && mouseY < TABS_Y + TAB_H) {
                handleTabClick(mouseX, mouseY);
            } else if (mouseY >= GRID_TOP && mouseY < gridBottom()) {
                // Records where a possible drag starts, even on empty grid space (index -1),
                // before the same press is handled as an ordinary click.
                dragFromIndex = cardIndexAt(mouseX, mouseY);
                dragStartX = mouseX; dragStartY = mouseY; dragMoved = false;
                handleGridClick(mouseX, mouseY);
            }
        } else if (button == 1 && mouseY >= GRID_TOP && mouseY < gridBottom()) {
            // A right-click on a card or a section chip opens the menu for that feature; elsewhere
            // it does nothing.
            FeatureRegistry.Feature hit = featureAt(mouseX, mouseY);
            if (hit != null) openContext(hit, mouseX, mouseY);
        }
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && dragFromIndex >= 0) {
            // Movement over 4 px on either axis from the press point turns the press into a drag.
            if (Math.abs(mouseX - dragStartX) > 4 || Math.abs(mouseY - dragStartY) > 4) dragMoved = true;
        }
    }

    @Override
    protected void onRelease(double mouseX, double mouseY, int button) {
        if (button != 0) return;
        try {
            // Only a real drag released inside the grid reorders; the click itself was already
            // handled on press, so releasing a short press just clears the drag state.
            if (dragMoved && dragFromIndex >= 0 && mouseY >= GRID_TOP && mouseY < gridBottom()) {
                int to = cardIndexAt(mouseX, mouseY);
                if (to >= 0 && to != dragFromIndex) moveFeature(dragFromIndex, to);
            }
        } finally {
            // Runs even if the move fails, so a later press never continues an old drag.
            dragFromIndex = -1;
            dragMoved = false;
        }
    }

    // ── right-click context menu ──────────────────────────────

    private void openContext(FeatureRegistry.Feature f, double mouseX, double mouseY) {
        ctxId = f.id();
        ctxSelected = 0;
        ctxActions.clear();
        boolean on = FeatureRegistry.isEnabled(f.id());
        boolean fav = usage.isFavorite(f.id());
        ctxActions.add(new ContextAction((on ? "Disable" : "Enable") + " feature", () -> toggleFeature(f)));
        ctxActions.add(new ContextAction(fav ? "Unfavorite" : "Favorite", () -> toggleFavorite(f)));
        ctxActions.add(new ContextAction("Reset to default", () -> resetFeature(f)));
        ctxActions.add(new ContextAction("Open settings",
                () -> com.mivetix.mod.compat.McCompat.setScreen(this.minecraft, new HeroSettingsScreen(this))));
        ctxActions.add(new ContextAction("Show info", () -> infoId = f.id()));
        ctxActions.add(new ContextAction("Close", () -> {}));
        // The menu is 120 px wide and 6 + 13 px per row tall (84 px for the six actions), offset 6
        // px from the pointer and clamped so it stays above the footer and inside the screen.
        int w = 120, h = 6 + ctxActions.size() * 13;
        ctxX = (int) Math.max(4, Math.min(mouseX + 6, this.width - w - 4));
        ctxY = (int) Math.max(4, Math.min(mouseY + 6, this.height - h - FOOTER_H - 4));
    }

    private void handleContextClick(double mouseX, double mouseY) {
        int w = 120;
        // The row index comes from 13 px steps measured from ctxY + 13, where the highlight of the
        // first row drawn at ctxY + 14 starts. Clicks outside the menu's 120 px width or outside
        // the row range run nothing but still close the menu.
        int row = (int) Math.floor((mouseY - (ctxY + 13)) / 13.0);
        if (mouseX >= ctxX && mouseX < ctxX + w && row >= 0 && row < ctxActions.size()) {
            ctxSelected = row;
            // Executes the chosen action; the menu is then closed below whatever the action did.
            ctxActions.get(row).run().run();
        }
        ctxId = null;  // any click dismisses the menu
    }

    private void drawContextMenu(GuiGraphics gui) {
        // If the feature has left the registry, nothing is drawn even though ctxId still holds the
        // menu open.
        FeatureRegistry.Feature f = findFeature(ctxId);
        if (f == null || ctxActions.isEmpty()) return;
        int w = 120, h = 6 + ctxActions.size() * 13;
        // The purple fill over almost the whole area covers the dark first fill, leaving it
        // visible only where the bottom 1 px line is drawn over it.
        gui.fill(ctxX, ctxY, ctxX + w, ctxY + h, 0xF0141426);
        gui.fill(ctxX, ctxY, ctxX + w, ctxY + h - 1, 0xFF7C3AED);
        gui.fill(ctxX, ctxY + h - 1, ctxX + w, ctxY + h, 0xFF3A3A5A);
        DrawStringCompat.draw(gui, font, "§d" + f.icon() + " §f" + f.name(), ctxX + 6, ctxY + 4, 0xFFFFFFFF);
        int y = ctxY + 14;
        for (int i = 0; i < ctxActions.size(); i++) {
            boolean sel = (i == ctxSelected);
            // Row i's highlight spans ctxY + 13 + 13i to ctxY + 25 + 13i, the band that
            // handleContextClick maps to row i.
            if (sel) gui.fill(ctxX + 2, y - 1, ctxX + w - 2, y + 11, 0xFF252545);
            DrawStringCompat.draw(gui, font, (sel ? "§b" : "§7") + ctxActions.get(i).label(), ctxX + 6, y, 0xFFFFFFFF);
            y += 13;
        }
    }

    private void handleTabClick(double mouseX, double mouseY) {
        int avail = this.width - PAD * 2 - 8;
        int total = tabsTotalWidth();
        boolean overflow = total > avail;
        // Tabs start at the left padding shifted by the strip scroll, the same origin drawTabs
        // uses.
        int x = PAD - tabScrollX;
        // Arrows at the edges: scroll the strip.
        if (overflow && mouseX < PAD + 14 && tabScrollX > 0) {
            // The left 14 px act as a scroll-left arrow only while the strip overflows and is
            // scrolled; each click moves it 60 px, clamped at 0.
            tabScrollX = Math.max(0, tabScrollX - 60); return;
        }
        if (overflow && mouseX > this.width - PAD - 14 && tabScrollX < total - avail) {
            // The mirror case on the right edge, clamped at total - avail so the last tab stays
            // flush with the right side.
            tabScrollX = Math.min(total - avail, tabScrollX + 60); return;
        }
        for (TabEntry tab : tabs) {
            if (mouseX >= x && mouseX < x + tab.width()) {
                selectedCategory = tab.category();
                // Switching tabs resets scroll, expansion and keyboard selection; unlike
                // cycleCategory it does not rebuild the widgets.
                targetScroll = 0; scrollPos = 0;
                expandedId = null;
                selectedCard = 0;
                return;
            }
            x += tab.width();
        }
    }

    /** The feature whose card or section chip contains the given coordinates, or null. */
    private FeatureRegistry.Feature featureAt(double mouseX, double mouseY) {
        List<FeatureRegistry.Feature> visible = visibleFeatures();
        Layout layout = computeLayout();
        int[] rowTops = computeRowTops(visible, layout);
        List<FeatureRegistry.Feature> favs = favoriteFeatures();
        List<FeatureRegistry.Feature> recents = recentFeatures();
        int sectionSpace = sectionsHeight(favs, recents);
        // Uses the smoothed position, which matches what is on screen, not targetScroll.
        int scroll = (int) scrollPos;
        // Chip positions are rebuilt with the same 16 px heading, 14 px chips and 4 px steps that
        // drawSections uses, so hits match the drawn chips.
        if (sectionsVisible()) {
            int sy = GRID_TOP - scroll;
            for (List<FeatureRegistry.Feature> list : List.of(favs, recents)) {
                if (list.isEmpty()) continue;
                sy += SECTION_H; int cx = PAD;
                for (FeatureRegistry.Feature f : list) {
                    int cw = chipWidth(f);
                    if (mouseX >= cx && mouseX < cx + cw && mouseY >= sy && mouseY < sy + CHIP_H) return f;
                    cx += cw + 4;
                }
                sy += CHIP_H + 4;
            }
        }
        for (int i = 0; i < visible.size(); i++) {
            FeatureRegistry.Feature f = visible.get(i);
            int col = i % layout.columns();
            int row = i / layout.columns();
            // Guards the rowTops read; with the array built from the same list this does not
            // trigger.
            if (row >= rowTops.length - 1) break;
            int x = PAD + col * (layout.cardW() + GAP);
            int y = GRID_TOP + sectionSpace + rowTops[row] - scroll;
            int h = cardHeight(f);
            if (mouseX < x || mouseX >= x + layout.cardW() || mouseY < y || mouseY >= y + h) continue;
            return f;
        }
        return null;
    }

    /** Index into visibleFeatures() of the card at the given coordinates, or -1. */
    private int cardIndexAt(double mouseX, double mouseY) {
        List<FeatureRegistry.Feature> visible = visibleFeatures();
        Layout layout = computeLayout();
        int[] rowTops = computeRowTops(visible, layout);
        int sectionSpace = sectionsHeight(favoriteFeatures(), recentFeatures());
        // Same geometry as drawCards; section chips are ignored here, so drags only start and land
        // on grid cards.
        int scroll = (int) scrollPos;
        for (int i = 0; i < visible.size(); i++) {
            int col = i % layout.columns();
            int row = i / layout.columns();
            if (row >= rowTops.length - 1) break;
            int x = PAD + col * (layout.cardW() + GAP);
            int y = GRID_TOP + sectionSpace + rowTops[row] - scroll;
            int h = cardHeight(visible.get(i));
            if (mouseX >= x && mouseX < x + layout.cardW() && mouseY >= y && mouseY < y + h) return i;
        }
        return -1;
    }

    /** Persisted custom order: featureId → rank (lower = earlier). */
    private Map<String, Integer> loadOrder() {
        HashMap<String, Integer> m = new HashMap<>();
        try {
            // A missing value returns an empty map, so visibleFeatures keeps registry order.
            // "a|b||c" yields a 0, b 1, c 3: blank entries are skipped but still use up a
            // position.
            String raw = FeatureRegistry.getValue(KEY_ORDER, null);
            if (raw == null || raw.isEmpty()) return m;
            String[] ids = raw.split("\\|");
            for (int i = 0; i < ids.length; i++) if (!ids[i].isBlank()) m.put(ids[i].trim(), i);
        } catch (Throwable ignored) {}
        return m;
    }

    private void persistOrder(List<FeatureRegistry.Feature> ordered) {
        try {
            java.util.ArrayList<String> ids = new java.util.ArrayList<>(ordered.size());
            // The visible list, already reordered, takes ranks 0..n-1 and every other registered
            // feature is appended after it, so under a tab or filter the moved subset ranks ahead
            // of all hidden features.
            for (FeatureRegistry.Feature f : ordered) ids.add(f.id());
            // preserve any previous ids not currently visible by appending them
            for (FeatureRegistry.Feature f : FeatureRegistry.getAllFeatures()) {
                if (!ids.contains(f.id())) ids.add(f.id());
            }
            FeatureRegistry.setValue(KEY_ORDER, String.join("|", ids));
            FeatureRegistry.save();
        } catch (Throwable ignored) {}
    }

    /** Move the visible card at index {@code from} so it lands at {@code to}, persist. */
    private void moveFeature(int from, int to) {
        List<FeatureRegistry.Feature> visible = visibleFeatures();
        // Indices refer to the list as it is now; if the list changed during the drag and either
        // index falls outside it, nothing moves.
        if (from < 0 || from >= visible.size() || to < 0 || to >= visible.size() || from == to) return;
        java.util.ArrayList<FeatureRegistry.Feature> ordered = new java.util.ArrayList<>(visible);
        // Remove, then insert at the target: moving 0 to 3 in [A, B, C, D, E] gives [B, C, D, A,
        // E].
        FeatureRegistry.Feature moved = ordered.remove(from);
        ordered.add(to, moved);
        persistOrder(ordered);
        // Keeps the keyboard selection on the card that moved.
        selectedCard = to;
    }

    private void handleGridClick(double mouseX, double mouseY) {
        // Recomputes the same layout and scroll that renderHero drew with, so every hit zone below
        // matches a painted element.
        List<FeatureRegistry.Feature> visible = visibleFeatures();
        Layout layout = computeLayout();
        int[] rowTops = computeRowTops(visible, layout);
        List<FeatureRegistry.Feature> favs = favoriteFeatures();
        List<FeatureRegistry.Feature> recents = recentFeatures();
        int sectionSpace = sectionsHeight(favs, recents);
        int scroll = (int) scrollPos;

        // Section chips (recent / favorites).
        if (sectionsVisible()) {
            int sy = GRID_TOP - scroll;
            for (List<FeatureRegistry.Feature> list : List.of(favs, recents)) {
                if (list.isEmpty()) continue;
                sy += SECTION_H;
                int cx = PAD;
                for (FeatureRegistry.Feature f : list) {
                    int cw = chipWidth(f);
                    if (mouseX >= cx && mouseX < cx + cw
                            && mouseY >= sy && mouseY < sy + CHIP_H) {
                        // A chip click toggles the feature directly; chips do not expand or select
                        // cards.
                        toggleFeature(f);
                        return;
                    }
                    cx += cw + 4;
                }
                sy += CHIP_H + 4;
            }
        }

        for (int i = 0; i < visible.size(); i++) {
            FeatureRegistry.Feature f = visible.get(i);
            int col = i % layout.columns();
            int row = i / layout.columns();
            if (row >= rowTops.length - 1) break;
            int x = PAD + col * (layout.cardW() + GAP);
            int y = GRID_TOP + sectionSpace + rowTops[row] - scroll;
            int h = cardHeight(f);
            if (mouseX < x || mouseX >= x + layout.cardW()
                    || mouseY < y || mouseY >= y + h) continue;

            // The pressed card becomes the keyboard selection. Below, the star zone spans cardW -
            // 68 to cardW - 38, around the glyph drawn at cardW - 64, and the toggle zone spans
            // cardW - 40 to cardW - 4, around the pill at cardW - 42. Both zones cover y + 8 to y
            // + 32.
            selectedCard = i;

            // Clicked inside the card — check the star / toggle / reset.
            boolean expanded = f.id().equals(expandedId);
            // Star (favorite) button.
            if (mouseX >= x + layout.cardW() - TOGGLE_W - 34
                    && mouseX < x + layout.cardW() - TOGGLE_W - 4
                    && mouseY >= y + 8 && mouseY < y + 32) {
                toggleFavorite(f);
                return;
            }
            // Toggle pill.
            if (mouseX >= x + layout.cardW() - TOGGLE_W - 6
                    && mouseX < x + layout.cardW() - 4
                    && mouseY >= y + 8 && mouseY < y + 32) {
                toggleFeature(f);
                return;
            }
            // Reset button + quick actions on an expanded card.
            if (expanded) {
                // Matches the Reset button drawn in drawCards at cardW - 52, CARD_H + 56, 44 by 14
                // px.
                if (mouseX >= x + layout.cardW() - 52 && mouseX < x + layout.cardW() - 8
                        && mouseY >= y + CARD_H + 56 && mouseY < y + CARD_H + 70) {
                    resetFeature(f);
                    return;
                }
                // Quick actions row: Enable/Disable + custom actions.
                boolean fOn = FeatureRegistry.isEnabled(f.id());
                // The quick-action row starts 38 px below CARD_H. Button widths are label width
                // plus 12 with 4 px gaps, the same arithmetic drawCards uses, so each hit lands on
                // the drawn button.
                int ax = x + 8, ay = y + CARD_H + 38;
                int ew = font.width(fOn ? "Disable" : "Enable") + 12;
                if (mouseX >= ax && mouseX < ax + ew && mouseY >= ay && mouseY < ay + 14) {
                    toggleFeature(f);
                    return;
                }
                ax += ew + 4;
                List<com.mivetix.mod.modmenu.FeatureQuickActions.Action> acts =
                        com.mivetix.mod.modmenu.FeatureQuickActions.actionsFor(f.id());
                // FeatureQuickActions is asked again here instead of reusing the draw pass's list,
                // so the order must stay stable between a frame and the next click.
                for (com.mivetix.mod.modmenu.FeatureQuickActions.Action a : acts) {
                    int aw = font.width(a.label()) + 12;
                    if (mouseX >= ax && mouseX < ax + aw && mouseY >= ay && mouseY < ay + 14) {
                        a.run().run();
                        return;
                    }
                    ax += aw + 4;
                }
            }
            // Expand or collapse the card.
            expandedId = expanded ? null : f.id();
            // Any other click inside the card flips its expansion, collapsing it if open and
            // otherwise expanding it and collapsing whichever card was expanded before.
            return;
        }
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double scrollDelta) {
        // A zero delta is ignored so it does not clamp or move anything.
        if (scrollDelta == 0) return;
        int avail = this.width - PAD * 2 - 8;
        int total = tabsTotalWidth();
        // Horizontal scroll on the tab strip.
        if (mouseY >= TABS_Y && mouseY < TABS_Y + TAB_H && total > avail) {
            // Over an overflowing tab strip, each notch moves it 24 px, with positive deltas
            // scrolling toward the first tab; otherwise the event falls through to the grid.
            tabScrollX = Math.max(0, Math.min(total - avail, tabScrollX - (int) (scrollDelta * 24)));
            return;
        }
        // Each notch moves the grid target 14 px; positive deltas scroll toward the top, and the
        // clamp uses the last frame's maxScroll.
        targetScroll = Math.max(0, Math.min(maxScroll, targetScroll - (float) (scrollDelta * 14)));
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        if (ctxId != null) {
            // While the menu is open, the arrow keys move the highlight, Enter runs the
            // highlighted entry and Escape closes it without running anything.
            if (keyCode == 256) { ctxId = null; return true; }                       // Escape
            if (keyCode == 265) { ctxSelected = Math.max(0, ctxSelected - 1); return true; }
            if (keyCode == 264) { ctxSelected = Math.min(ctxActions.size() - 1, ctxSelected + 1); return true; }
            if (keyCode == 257 || keyCode == 335) {                                   // Enter / NumpadEnter
                if (ctxSelected >= 0 && ctxSelected < ctxActions.size()) ctxActions.get(ctxSelected).run().run();
                ctxId = null;
                return true;
            }
            // Returning true also stops other keys from reaching the search box or the grid while
            // the menu is open.
            return true; // swallow other keys while menu open
        }
        // Escape dismisses the info panel first, then blurs search, then closes.
        if (keyCode == 256) {                                                          // Escape
            if (infoId != null) { infoId = null; return true; }
            if (searchBox != null && searchBox.isFocused()) { searchBox.setFocused(false); return true; }
            com.mivetix.mod.compat.McCompat.setScreen(this.minecraft, null);
            return true;
        }
        // While the search box is focused, Tab cycles category and other keys fall through to the box.
        if (searchBox != null && searchBox.isFocused()) {
            // Tab is taken even while typing so categories can be cycled; returning false for
            // other keys lets the focused box handle them.
            if (keyCode == 258) { // Tab
                cycleCategory(1);
                return true;
            }
            return false;
        }
        // The list is rebuilt once per key press and all cases below index into it.
        List<FeatureRegistry.Feature> visible = visibleFeatures();
        switch (keyCode) {
            case 257: // Enter
                if (selectedCard >= 0 && selectedCard < visible.size())
                    toggleFeature(visible.get(selectedCard));
                return true;
            case 258: // Tab
                cycleCategory(1);
                return true;
            case 262: // Arrow Right
                // The modifiers bit checked here is Shift: with it the arrow walks cards one by
                // one, without it it switches category.
                if ((modifiers & 1) != 0) selectCard(selectedCard + 1); // Shift+Right = next card
                else cycleCategory(1);
                return true;
            case 263: // Arrow Left
                if ((modifiers & 1) != 0) selectCard(selectedCard - 1);
                else cycleCategory(-1);
                return true;
            case 264: { // Arrow Down
                Layout l = computeLayout();
                // Moving down means skipping one full row of columns; selectCard clamps at the
                // ends.
                selectCard(selectedCard + l.columns());
                return true;
            }
            case 265: { // Arrow Up
                Layout l = computeLayout();
                selectCard(selectedCard - l.columns());
                return true;
            }
            case 36:  // first card
                selectCard(0);
                return true;
            case 37:  // last card
                selectCard(visible.size() - 1);
                return true;
            case 70: // F = favorite selected
                if (selectedCard >= 0 && selectedCard < visible.size())
                    toggleFavorite(visible.get(selectedCard));
                return true;
            case 261: // Delete = reset selected to default
                if (selectedCard >= 0 && selectedCard < visible.size()) {
                    FeatureRegistry.Feature f = visible.get(selectedCard);
                    FeatureRegistry.setEnabled(f.id(), f.defaultEnabled());
                    FeatureRegistry.save();
                }
                return true;
            case 80: // P = info panel for selected
                if (selectedCard >= 0 && selectedCard < visible.size()) {
                    FeatureRegistry.Feature f = visible.get(selectedCard);
                    // Pressing P again on the same card closes the panel.
                    infoId = f.id().equals(infoId) ? null : f.id();
                }
                return true;
            default:
                return false;
        }
    }

    /** Step the selected category forward (+1) or backward (-1) through the tab order. */
    private void cycleCategory(int dir) {
        // A selectedCategory not found among the tabs counts as position 0, the All tab.
        int idx = 0;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).category() == selectedCategory) { idx = i; break; }
        }
        // Double modulo keeps the index non-negative: from position 0 with dir -1 and 5 tabs, ((0
        // - 1) % 5 + 5) % 5 = 4, so it wraps to the last tab.
        int next = ((idx + dir) % tabs.size() + tabs.size()) % tabs.size();
        selectedCategory = tabs.get(next).category();
        targetScroll = 0; scrollPos = 0;
        expandedId = null;
        selectedCard = 0;
        // Rebuilds the widgets after switching category, unlike handleTabClick.
        rebuild();
    }

    @Override
    public void onClose() {
        // Persist usage even if no toggle occurred this session.
        usage.save();
        // Both stores are written before the parent closes the screen.
        FeatureRegistry.save();
        super.onClose();
    }

    // ── rendering ───────────────────────────────────────────────

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        // Smooth scroll animation.
        float dt = AnimationUtil.getDelta();
        // The frame delta drives the scroll, pill and flash animations below.
        lastFrameDelta = dt;
        // Eases scrollPos toward targetScroll by a fraction dt * 14 each frame; this factor is not
        // clamped, unlike the pill animation.
        scrollPos = AnimationUtil.lerp(scrollPos, targetScroll, dt * 14f);
        // 1) Hero panel background.
        super.renderBackgroundHero(gui, mouseX, mouseY, delta);
        // 2) Header bar and body fill.
        gui.fill(0, 0, this.width, HEADER_H, 0xFF0A0A0F);
        // Body fill starts below the header; widgets and cards are painted over it later in this
        // method.
        gui.fill(0, HEADER_H, this.width, this.height, 0xFF1A1A2E);

        // 3) Header: logo + title + counter.
        DrawStringCompat.draw(gui, this.font,
                "§l§dMiveTix", PAD, 9, 0xFF7C3AED);
        DrawStringCompat.draw(gui, this.font,
                "§7Mod Menu", PAD + this.font.width("§l§dMiveTix") + 4, 9, 0xFF9CA3AF);

        // Registry size for the "x/y" counter, as opposed to the filtered count.
        int total = FeatureRegistry.getAllFeatures().size();
        List<FeatureRegistry.Feature> visible = visibleFeatures();

        // Animate each visible card's toggle pill toward its on/off state.
        for (FeatureRegistry.Feature f : visible) {
            float target = FeatureRegistry.isEnabled(f.id()) ? 1f : 0f;
            // Missing entries start at their target, so only a state change seen while the card is
            // visible animates.
            float pill = toggleAnim.getOrDefault(f.id(), target);
            pill = AnimationUtil.lerp(pill, target, Math.min(1f, dt * 14f));
            // If essentially settled, snap to avoid endless interpolation.
            if (Math.abs(pill - target) < 0.01f) pill = target;
            toggleAnim.put(f.id(), pill);
        }
        // Count down toggle flashes and drop the expired ones.
        if (!toggleFlash.isEmpty()) {
            // An explicit iterator allows removing expired flashes while iterating; setValue
            // replaces the immutable record with one holding the reduced time.
            Iterator<Map.Entry<String, Flash>> it = toggleFlash.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Flash> e = it.next();
                float left = e.getValue().timeLeft() - dt;
                if (left <= 0f) { it.remove(); continue; }
                e.setValue(new Flash(e.getValue().on(), left));
            }
        }

        // Counts only cards that pass the current filter; the footer separately counts the whole
        // registry.
        int enabledCount = (int) visible.stream().filter(f -> FeatureRegistry.isEnabled(f.id())).count();
        String counter = visible.size() + "/" + total + " features · "
                + enabledCount + " on · §6"
                + usage.favorites().size() + "★";
        DrawStringCompat.draw(gui, this.font,
                "§7" + counter, this.width - this.font.width(counter) - PAD, 9, 0xFF9CA3AF);

        // 4) Search / toolbar row — search box border glow on focus.
        drawTabs(gui, mouseX, mouseY);
        if (searchBox != null) {
            int bw = searchBox.getWidth();
            int bc = searchBox.isFocused() ? withAlpha(0xFF7C3AED, 0xC0) : 0xFF2A2A4A;
            strokeRounded(gui, PAD - 1, SEARCH_Y - 1, bw + 2, SEARCH_H + 2, bc);
        }

        // 5) Card viewport: scissor so cards scrolled above GRID_TOP / below gridBottom() don't
        //    paint over the search row or footer.
        gui.enableScissor(PAD - 2, GRID_TOP, this.width - PAD + 2, gridBottom());
        Layout layout = computeLayout();
        List<FeatureRegistry.Feature> favs = favoriteFeatures();
        List<FeatureRegistry.Feature> recents = recentFeatures();
        int sectionSpace = sectionsHeight(favs, recents);
        int[] rowTops = computeRowTops(visible, layout);
        // With a 348 px viewport (height 480) and 1000 px of content, maxScroll is 652; shorter
        // content gives 0 and disables scrolling.
        maxScroll = Math.max(0, contentHeight(rowTops, sectionSpace) - (gridBottom() - GRID_TOP));
        // Pulls the target back when the content shrinks, for example after a filter change or
        // collapsing a card.
        targetScroll = Math.min(targetScroll, maxScroll);

        // Sections are drawn first at the top of the scrolled content, and the cards start
        // sectionSpace below them.
        drawSections(gui, favs, recents, mouseX, mouseY);
        drawCards(gui, visible, layout, rowTops, sectionSpace, mouseX, mouseY);
        gui.disableScissor();

        // 5b) Empty state (outside the scissor) when there are no results.
        if (visible.isEmpty()) drawEmptyState(gui, mouseX, mouseY);

        // 6) Footer counter + hint.
        drawFooter(gui);

        // 7) Right-click context menu + info panel.
        if (ctxId != null) drawContextMenu(gui);
        // Drawn after the context menu so the info panel sits on top when both are open.
        if (infoId != null) drawInfoPanel(gui, mouseX, mouseY);

        // 8) Super-hero overlay.
        renderSuperHero(gui, mouseX, mouseY, delta);

        // 9) Search placeholder.
        if (searchText.isEmpty()) {
            // Drawn last and only for an empty query, over the empty search box.
            DrawStringCompat.draw(gui, this.font,
                    "Search features...", PAD + 8, SEARCH_Y + 5, 0xFF6B7280);
        }
    }

    // ── empty state ────────────────────────────────────────────

    private void drawEmptyState(GuiGraphics gui, int mouseX, int mouseY) {
        // Rebuilt every frame so clicks only hit chips from the most recent draw.
        emptyChips.clear(); emptyChipRects.clear();
        // The box is 320 px wide at most, narrower on small screens, and 92 px tall.
        int w = Math.min(320, this.width - PAD * 4), h = 92;
        int x = Math.max(PAD, (this.width - w) / 2);
        int viewTop = GRID_TOP + 4, viewBot = gridBottom() - 4;
        // Centres the box vertically in the grid viewport, or pins it to the top when the viewport
        // is shorter than 92 px.
        int y = viewTop + Math.max(0, (viewBot - viewTop - h) / 2);
        // Rounded card.
        strokeRounded(gui, x, y, w, h, 0xFF3A3A5A);
        fillRounded(gui, x + 1, y + 1, w - 2, h - 2, 0xFF1E1E35);
        // Illustration: 3 pulsing feature tiles.
        int tileW = 46, tileH = 20, gap = 5;
        int groupW = tileW * 3 + gap * 2;
        int tx = x + (w - groupW) / 2, ty = y + 9;
        // The three tiles pulse from the same clock with different phase offsets, so they fade out
        // of step.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            int alpha = com.mivetix.mod.modmenu.LifecycleBadge.pulseAlpha(
                    com.mivetix.mod.modmenu.LifecycleBadge.pulsePhase(now, 81 + i * 37), 96, 80);
            int gx = tx + i * (tileW + gap);
            strokeRounded(gui, gx, ty, tileW, tileH, withAlpha(0xFFA78BFA, alpha));
            // The fill is 48 alpha more opaque than the outline, capped at 255 so the value cannot
            // spill past the alpha byte.
            fillRounded(gui, gx + 1, ty + 1, tileW - 2, tileH - 2, withAlpha(0xFF16162A, Math.min(alpha + 48, 255)));
            gui.fill(gx + 4, ty + 5, gx + tileW - 8, ty + 8, withAlpha(0xFF707090, alpha));
            gui.fill(gx + 4, ty + 11, gx + tileW - 16, ty + 14, withAlpha(0xFF707090, (int)(alpha * 0.7f)));
        }
        // Headline + subline.
        boolean fav = favoritesFilter; boolean cat = selectedCategory != null;
        // Heading, subline and chips all come from ModMenuEmptyState using the query and both
        // active filters.
        String head = ModMenuEmptyState.heading(searchText, fav, cat);
        String sub = ModMenuEmptyState.subline(searchText, fav, cat);
        drawCenteredIn(gui, head, x, w, ty + tileH + 8, "§f", 0xFFFFFFFF);
        drawCenteredIn(gui, sub, x, w, ty + tileH + 20, "§7", 0xFF9CA3AF);
        // Clickable action chips, centered in a row near the bottom of the card.
        List<ModMenuEmptyState.Chip> chips = ModMenuEmptyState.chips(searchText, fav, cat);
        int chipH = 14, chipGap = 6;
        // Row width is each label plus 16 px padding plus 6 px between chips, and the row is
        // centred with at least 4 px inset from the card's left edge.
        int total = 0; for (ModMenuEmptyState.Chip c : chips) total += font.width(c.label()) + 16;
        total += chipGap * Math.max(0, chips.size() - 1);
        int cxStart = x + Math.max(4, (w - total) / 2);
        int chipY = y + h - chipH - 8;
        for (ModMenuEmptyState.Chip c : chips) {
            int cw = font.width(c.label()) + 16;
            boolean chHover = mouseX >= cxStart && mouseX < cxStart + cw
                    && mouseY >= chipY && mouseY < chipY + chipH;
            strokeRounded(gui, cxStart, chipY, cw, chipH, chHover ? withAlpha(0xFFA78BFA, 0xC0) : 0xFF2A2A4A);
            fillRounded(gui, cxStart + 1, chipY + 1, cw - 2, chipH - 2, chHover ? 0xFF252545 : 0xFF16162A);
            drawCenteredIn(gui, c.label(), cxStart, cw, chipY + 3, "§d", 0xFFA78BFA);
            emptyChips.add(c);
            // The recorded rectangle matches the drawn chip, so handleEmptyStateClick hit-tests
            // exactly what the user sees.
            emptyChipRects.add(new int[]{cxStart, chipY, cw, chipH});
            cxStart += cw + chipGap;
        }
    }

    private void drawCenteredIn(GuiGraphics gui, String s, int areaX, int areaW, int ty, String sgr, int color) {
        // Measures the same prefixed string that is drawn, so the centring and the text agree.
        int sw = font.width(sgr + s);
        DrawStringCompat.draw(gui, font, sgr + s, areaX + (areaW - sw) / 2, ty, color);
    }

    /** Click an empty-state action chip; applies its action and rebuilds. True once consumed. */
    private boolean handleEmptyStateClick(double mouseX, double mouseY) {
        // Rectangles are kept from the last frame; the extra emptiness check stops them from
        // catching clicks once results show again.
        if (emptyChipRects.isEmpty() || !visibleFeatures().isEmpty()) return false;
        for (int i = 0; i < emptyChipRects.size(); i++) {
            int[] r = emptyChipRects.get(i);
            if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]) {
                applyEmptyAction(emptyChips.get(i).action());
                return true;
            }
        }
        return false;
    }

    private void applyEmptyAction(ModMenuEmptyState.Action action) {
        switch (action) {
            case CLEAR_SEARCH -> { searchText = ""; if (searchBox != null) searchBox.setValue(""); }
            case CLEAR_FAVORITES -> favoritesFilter = false;
            case SHOW_ALL -> { searchText = ""; if (searchBox != null) searchBox.setValue(""); favoritesFilter = false; selectedCategory = null; }
        }
        // Every chip action ends with a fresh view: first card selected, nothing expanded, scroll
        // at the top, and widgets rebuilt.
        selectedCard = 0;
        expandedId = null;
        targetScroll = 0; scrollPos = 0;
        rebuild();
    }

    /** Draw the category tab strip with overflow arrows when tabs don't all fit. */
    private void drawTabs(GuiGraphics gui, int mouseX, int mouseY) {
        int avail = this.width - PAD * 2 - 8;
        int total = tabsTotalWidth();
        boolean overflow = total > avail;
        // Same origin as handleTabClick, so drawn tabs and click zones line up.
        int x = PAD - tabScrollX;
        // Clip-ish: only draw tabs overlapping the strip area.
        for (TabEntry tab : tabs) {
            // Tabs entirely outside the strip are skipped but still advance x, so those after them
            // keep their positions.
            if (x + tab.width() < PAD - 2 || x > this.width - PAD + 2) { x += tab.width(); continue; }
            // Identity comparison; for the All tab both sides are null, so it shows as selected
            // when no category is chosen.
            boolean sel = (tab.category() == selectedCategory);
            boolean hover = mouseX >= x && mouseX < x + tab.width()
                    && mouseY >= TABS_Y && mouseY < TABS_Y + TAB_H;
            int accent = accentFor(tab.category());
            int tx = x + 2, tw = tab.width() - 4, ty = TABS_Y + 2, th = TAB_H - 4;
            if (sel) {
                fillRounded(gui, tx, ty, tw, th, accent);
            } else {
                fillRounded(gui, tx, ty, tw, th, hover ? 0xFF252545 : 0xFF16162A);
                if (hover) gui.fill(tx + 2, ty + th - 1, tx + tw - 2, ty + th, 0xFF3A3A5A);
            }
            DrawStringCompat.draw(gui, this.font, tab.icon, tx + 5, ty + 4,
                    sel ? 0xFFFFFFFF : 0xFF6B7280);
            DrawStringCompat.draw(gui, this.font, tab.label, tx + 16, ty + 4,
                    sel ? 0xFFFFFFFF : (hover ? 0xFFB0B0C0 : 0xFF9CA3AF));
            x += tab.width();
        }
        // Overflow arrows.
        if (overflow) {
            // The arrow backgrounds are painted after the tabs so they cover any tab scrolled
            // under the edges.
            gui.fill(PAD - 2, TABS_Y, PAD + 12, TABS_Y + TAB_H, 0xFF1E1E35);
            gui.fill(this.width - PAD - 12, TABS_Y, this.width - PAD + 2, TABS_Y + TAB_H, 0xFF1E1E35);
            DrawStringCompat.draw(gui, this.font, tabScrollX > 0 ? "§e◀" : "§8◀",
                    PAD, TABS_Y + 6, 0xFFFFFFFF);
            DrawStringCompat.draw(gui, this.font, tabScrollX < total - avail ? "§e▶" : "§8▶",
                    this.width - PAD - 8, TABS_Y + 6, 0xFFFFFFFF);
        }
    }

    private void drawSections(GuiGraphics gui,
                              List<FeatureRegistry.Feature> favs,
                              List<FeatureRegistry.Feature> recents,
                              int mouseX, int mouseY) {
        // Uses the same visibility rule as sectionsHeight, so no space is reserved when nothing is
        // drawn.
        if (!sectionsVisible()) return;
        int scroll = (int) scrollPos;
        int y = GRID_TOP - scroll;
        if (!favs.isEmpty()) {
            DrawStringCompat.draw(gui, this.font,
                    "§6★ Favorites", PAD, y, 0xFF9CA3AF);
            y += SECTION_H;
            drawChips(gui, favs, y, mouseX, mouseY);
            // Moves past the favorites chips so the recent heading follows with the 4 px gap that
            // the hit tests assume.
            y += CHIP_H + 4;
        }
        if (!recents.isEmpty()) {
            DrawStringCompat.draw(gui, this.font,
                    "§6⌛ Recently Used", PAD, y, 0xFF9CA3AF);
            y += SECTION_H;
            drawChips(gui, recents, y, mouseX, mouseY);
        }
    }

    private void drawChips(GuiGraphics gui, List<FeatureRegistry.Feature> list,
                           int y, int mouseX, int mouseY) {
        // Chips run left to right with a 4 px gap and never wrap, matching the hit tests in
        // featureAt and handleGridClick.
        int cx = PAD;
        for (FeatureRegistry.Feature f : list) {
            int cw = chipWidth(f);
            boolean on = FeatureRegistry.isEnabled(f.id());
            boolean hover = mouseX >= cx && mouseX < cx + cw
                    && mouseY >= y && mouseY < y + CHIP_H;
            gui.fill(cx, y, cx + cw, y + CHIP_H, hover ? 0xFF252545 : 0xFF1E1E35);
            // The 1 px bottom line is green for an enabled feature.
            gui.fill(cx, y + CHIP_H - 1, cx + cw, y + CHIP_H, on ? 0xFF15803D : 0xFF2A2A4A);
            DrawStringCompat.draw(gui, this.font,
                    "§8" + f.icon() + " §7" + f.name(), cx + 4, y + 3, 0xFF9CA3AF);
            cx += cw + 4;
        }
    }

    private int chipWidth(FeatureRegistry.Feature f) {
        // Label width plus 12 px, capped at 140 px; featureAt and handleGridClick use this same
        // method, so hit zones follow any change.
        return Math.min(140, font.width(f.icon() + " " + f.name()) + 12);
    }

    private void drawCards(GuiGraphics gui, List<FeatureRegistry.Feature> visible,
                           Layout layout, int[] rowTops, int sectionSpace,
                           int mouseX, int mouseY) {
        // Truncated the same way as in the hit tests, so drawn cards and click zones never differ
        // by a fraction of a pixel.
        int scroll = (int) scrollPos;
        int layoutBottom = gridBottom();
        for (int i = 0; i < visible.size(); i++) {
            FeatureRegistry.Feature f = visible.get(i);
            int col = i % layout.columns();
            int row = i / layout.columns();
            if (row >= rowTops.length - 1) break;
            int x = PAD + col * (layout.cardW() + GAP);
            int y = GRID_TOP + sectionSpace + rowTops[row] - scroll;
            int h = cardHeight(f);
            // Skips cards fully outside the viewport plus 4 px; the scissor already clips partial
            // ones.
            if (y + h < GRID_TOP - 4 || y > layoutBottom + 4) continue;  // cull offscreen

            boolean on = FeatureRegistry.isEnabled(f.id());
            boolean expanded = f.id().equals(expandedId);
            boolean hover = mouseX >= x && mouseX < x + layout.cardW()
                    && mouseY >= y && mouseY < y + h;
            boolean active = (i == selectedCard);

            // Card surface and border.
            int accent = accentFor(f.category());
            // The border follows a priority: keyboard-selected first, then expanded with its full
            // accent, then enabled with a partly transparent accent, then a neutral grey.
            int border = active ? 0xFFA78BFA
                    : (expanded ? accent : (on ? withAlpha(accent, 0xB0) : 0xFF2A2A4A));
            strokeRounded(gui, x, y, layout.cardW(), h, border);
            int bg = hover ? 0xFF252545 : 0xFF1E1E35;
            fillRounded(gui, x + 1, y + 1, layout.cardW() - 2, h - 2, bg);

            // Accent bar down the left edge of the expanded card.
            if (expanded) {
                gui.fill(x + 2, y + 4, x + 4, y + h - 4, accent);
            }

            // Toggle-flash: brief green/red glow around the card right after a state change.
            Flash fl = toggleFlash.get(f.id());
            if (fl != null) {
                // The glow fades linearly with the time left: halfway through (0.225 of 0.45) k is
                // 0.5 and the edge alpha is 112 of 224.
                float k = Math.max(0, Math.min(1, fl.timeLeft() / FLASH_SECONDS));
                int glow = withAlpha(fl.on() ? 0xFF22C55E : 0xFFEF4444, (int)(224 * k));
                int cx = x, cy = y, cw = layout.cardW(), ch = h;
                gui.fill(cx + 2, cy,  cx + cw - 2, cy + 1,  glow); // top
                gui.fill(cx + 2, cy + ch - 1, cx + cw - 2, cy + ch, glow); // bottom
                gui.fill(cx, cy + 2, cx + 1, cy + ch - 2, glow); // left
                gui.fill(cx + cw - 1, cy + 2, cx + cw, cy + ch - 2, glow); // right
            }

            // Icon tile with accent tint.
            int tileSize = 24, tx = x + 8, ty = y + 20;
            // A 24 px tile 8 px in from the left, tinted with the category accent and outlined on
            // all four sides at a stronger alpha.
            gui.fill(tx, ty, tx + tileSize, ty + tileSize, withAlpha(accent, 0x2E));
            gui.fill(tx, ty, tx + tileSize, ty + 1, withAlpha(accent, 0x8C));
            gui.fill(tx, ty + tileSize - 1, tx + tileSize, ty + tileSize, withAlpha(accent, 0x8C));
            gui.fill(tx, ty, tx + 1, ty + tileSize, withAlpha(accent, 0x8C));
            gui.fill(tx + tileSize - 1, ty, tx + tileSize, ty + tileSize, withAlpha(accent, 0x8C));
            String glyph = iconFor(f.category());
            DrawStringCompat.draw(gui, this.font, glyph,
                    tx + (tileSize - this.font.width(glyph)) / 2, ty + (tileSize - this.font.lineHeight) / 2, accent);

            // Text: name, description, status, category.
            int textX = x + tileSize + 16;
            // Room between the icon and the star and toggle: with 204 px cards the description is
            // cut to 204 - 24 - 16 - 34 - 14 = 116 px.
            int textMaxW = layout.cardW() - tileSize - 16 - TOGGLE_W - 14;
            DrawStringCompat.draw(gui, this.font, f.name(), textX, y + 11,
                    on ? 0xFFFFFFFF : 0xFFB0B0C0);
            DrawStringCompat.draw(gui, this.font,
                    truncate(f.description(), textMaxW), textX, y + 25, 0xFF9CA3AF);
            DrawStringCompat.draw(gui, this.font,
                    on ? "ON" : "OFF", textX, y + 41, on ? 0xFF22C55E : 0xFFEF4444);
            // Category chip.
            String catLabel = " · " + shortLabel(f.category());
            DrawStringCompat.draw(gui, this.font,
                    catLabel, textX + this.font.width(on ? "ON" : "OFF") + 4, y + 41, 0xFF6B7280);
            // Lifecycle badge (+ pulsing dot for shipped features).
            FeatureRegistry.FeatureInfo liInfo = FeatureRegistry.getInfo(f.id());
            String lifecycle = liInfo == null ? null : liInfo.lifecycle();
            int lcAccent = com.mivetix.mod.modmenu.LifecycleBadge.color(lifecycle);
            String lcLabel = com.mivetix.mod.modmenu.LifecycleBadge.label(lifecycle);
            // The lifecycle pill follows the ON/OFF text and the category label with 8 px spacing.
            int pillX = textX + this.font.width(on ? "ON" : "OFF") + 4
                    + this.font.width(catLabel) + 8;
            int pillW = this.font.width(lcLabel) + 16;
            // The pill is drawn only if it ends at least 4 px inside the card's right edge; narrow
            // cards simply omit it.
            if (pillX + pillW <= x + layout.cardW() - 4) {
                int py = y + 39;
                fillRounded(gui, pillX, py, pillW, 11, withAlpha(lcAccent, 0x2B));
                gui.fill(pillX, py + 10, pillX + pillW, py + 11, withAlpha(lcAccent, 0x70));
                // Pulsing status dot for Shipped features.
                int dotAlpha;
                if (com.mivetix.mod.modmenu.LifecycleBadge.isShipped(lifecycle)) {
                    float ph = com.mivetix.mod.modmenu.LifecycleBadge.pulsePhase(
                            System.currentTimeMillis(), f.id().hashCode());
                    dotAlpha = com.mivetix.mod.modmenu.LifecycleBadge.pulseAlpha(ph, 0xE0, 0x70);
                } else {
                    dotAlpha = 0x70;
                }
                gui.fill(pillX + 4, py + 4, pillX + 7, py + 7, withAlpha(lcAccent, dotAlpha));
                DrawStringCompat.draw(gui, this.font, lcLabel, pillX + 10, py + 2, lcAccent);
            }

            // Favorite star, left of the toggle.
            boolean isFav = usage.isFavorite(f.id());
            // Drawn at cardW - 64, inside the star click zone handled in handleGridClick.
            int starX = x + layout.cardW() - TOGGLE_W - 30;
            DrawStringCompat.draw(gui, this.font,
                    isFav ? "§6★" : "§8☆", starX, y + 12, 0xFFFFFFFF);

            // Toggle pill at its animated progress.
            float pill = toggleAnim.getOrDefault(f.id(), on ? 1f : 0f);
            // Uses the eased progress from renderHero; the default only applies if the card was
            // not in the list animated this frame.
            drawToggle(gui, x + layout.cardW() - TOGGLE_W - 8, y + 11, on, pill);

            // Expanded inline details + reset.
            if (expanded) {
                // Everything below is laid out from the bottom of the normal card, within the
                // EXPANDED_EXTRA space.
                int ey = y + CARD_H;
                gui.fill(x + 6, ey, x + layout.cardW() - 6, ey + 1, 0xFF2A2A4A);
                int ty2 = ey + 5;
                // wrapText returns at most two lines, so the description stays above the info
                // strip drawn at ey + 26.
                for (String line : wrapText(f.description(), layout.cardW() - 16)) {
                    DrawStringCompat.draw(gui, this.font, line, x + 8, ty2, 0xFFB0B0C0);
                    ty2 += 10;
                }
                // Info strip: default / current value / lifecycle, plus a keybind pill.
                FeatureRegistry.FeatureInfo inf = FeatureRegistry.getInfo(f.id());
                // The raw stored value for the feature id, or "none" when nothing is stored.
                String curVal = FeatureRegistry.getValue(f.id(), null);
                String keybind = keybindLabel(f.id());
                String line2 = "Default: " + (f.defaultEnabled() ? "ON" : "OFF")
                        + "  ·  Value: " + (curVal == null ? "none" : curVal)
                        + (inf != null ? "  ·  " + inf.lifecycle() : "");
                DrawStringCompat.draw(gui, this.font, line2, x + 8, ey + 26, 0xFF6B7280);
                // Keybind pill.
                String kb = keybind != null ? keybind : "no keybind";
                // The keybind pill is right-aligned at text width plus 10 px; a long description
                // line may run under it.
                int kw = this.font.width(kb) + 10;
                int kx = x + layout.cardW() - kw - 8;
                gui.fill(kx, ey + 24, kx + kw, ey + 36, withAlpha(accent, 0x33));
                gui.fill(kx, ey + 24, kx + kw, ey + 25, withAlpha(accent, 0x8C));
                DrawStringCompat.draw(gui, this.font, kb, kx + 5,
                        ey + 27, keybind != null ? 0xFFFFFFFF : 0xFF6B7280);
                // Quick actions: Enable/Disable + feature-specific buttons.
                List<com.mivetix.mod.modmenu.FeatureQuickActions.Action> quickActions =
                        com.mivetix.mod.modmenu.FeatureQuickActions.actionsFor(f.id());
                // Same origin and widths as the quick-action click zones in handleGridClick; the
                // enable/disable button colour shows what clicking will do, red to disable and
                // green to enable.
                int ax = x + 8, ay = ey + 38;
                String edLabel = on ? "Disable" : "Enable";
                int ew = this.font.width(edLabel) + 12;
                int eColor = on ? 0xFFEF4444 : 0xFF22C55E;
                fillRounded(gui, ax, ay, ew, 14, withAlpha(eColor, 0x33));
                gui.fill(ax, ay, ax + ew, ay + 1, withAlpha(eColor, 0xA0));
                DrawStringCompat.draw(gui, this.font,
                        edLabel, ax + 6, ay + 3, 0xFFFFFFFF);
                ax += ew + 4;
                for (com.mivetix.mod.modmenu.FeatureQuickActions.Action qa : quickActions) {
                    int bw = this.font.width(qa.label()) + 12;
                    fillRounded(gui, ax, ay, bw, 14, 0xFF252545);
                    gui.fill(ax, ay, ax + bw, ay + 1, 0xFF3A3A5A);
                    DrawStringCompat.draw(gui, this.font,
                            qa.label(), ax + 6, ay + 3, 0xFFFFFFFF);
                    ax += bw + 4;
                }
                // Status line for the feature's quick actions.
                String statusLine = com.mivetix.mod.modmenu.FeatureQuickActions.statusFor(f.id());
                if (statusLine != null) {
                    // The status line shares the row with the Reset button at ey + 56.
                    DrawStringCompat.draw(gui, this.font, statusLine, x + 8, ey + 57, 0xFF6B7280);
                }
                // Reset button.
                int rbX = x + layout.cardW() - 52;
                int rbY = ey + 56;
                fillRounded(gui, rbX, rbY, 44, 14, 0xFF252545);
                gui.fill(rbX, rbY, rbX + 44, rbY + 1, 0xFF3A3A5A);
                DrawStringCompat.draw(gui, this.font,
                        "Reset", rbX + 10, rbY + 3, 0xFFFBBF24);
            }
        }
    }

    /** Info panel overlay for the feature currently in {@link #infoId}. */
    private void drawInfoPanel(GuiGraphics gui, int mouseX, int mouseY) {
        // If the feature id no longer resolves, nothing is drawn but infoId stays set until the
        // next click or Escape.
        FeatureRegistry.Feature f = findFeature(infoId);
        if (f == null) return;
        FeatureRegistry.FeatureInfo inf = FeatureRegistry.getInfo(f.id());
        int w = Math.min(360, this.width - PAD * 4);
        int h = 96;
        // The panel follows the pointer each frame, offset 8 px and clamped to stay inside the
        // padding and above the footer.
        int px = Math.max(PAD, Math.min(mouseX + 8, this.width - w - PAD));
        int py = Math.max(PAD, Math.min(mouseY + 8, this.height - h - FOOTER_H - 4));
        gui.fill(px, py, px + w, py + h, 0xF0141426);
        gui.fill(px, py, px + w, py + h - 1, 0xFF7C3AED);
        gui.fill(px, py + h - 1, px + w, py + h, 0xFF3A3A5A);
        DrawStringCompat.draw(gui, this.font, "§d" + f.icon() + " §f" + f.name(), px + 8, py + 6, 0xFFFFFFFF);
        DrawStringCompat.draw(gui, this.font, "§8" + shortLabel(f.category()) + " · id: " + f.id(), px + 8, py + 18, 0xFF6B7280);
        int ty = py + 32;
        // Up to two wrapped description lines; the meta line is fixed at 22 px above the panel's
        // bottom edge.
        for (String line : wrapText(f.description(), w - 16)) {
            DrawStringCompat.draw(gui, this.font, "§7" + line, px + 8, ty, 0xFF9CA3AF);
            ty += 10;
        }
        String meta = (f.defaultEnabled() ? "§aDefault: ON" : "§cDefault: OFF")
                + " · §7" + (FeatureRegistry.isEnabled(f.id()) ? "currently ON" : "currently OFF");
        if (inf != null) meta += " · §7" + inf.lifecycle() + " · spec " + inf.spec();
        DrawStringCompat.draw(gui, this.font, meta, px + 8, py + h - 22, 0xFF6B7280);
        DrawStringCompat.draw(gui, this.font, "§8click to close", px + w - 76, py + h - 22, 0xFF6B7280);
    }

    /** Toggle pill with smooth knob slide + color crossfade. {@code progress} 0 = off .. 1 = on. */
    private void drawToggle(GuiGraphics gui, int px, int py, boolean on, float progress) {
        // Progress is clamped, so values from the animation map slightly outside 0..1 still draw
        // correctly.
        float p = Math.max(0f, Math.min(1f, progress));
        int border = lerpColor(0xFF3A3A5A, 0xFF22C55E, p);
        gui.fill(px, py, px + TOGGLE_W, py + TOGGLE_H, border);
        int bg = lerpColor(0xFF4B5563, 0xFF22C55E, p);
        gui.fill(px + 1, py + 1, px + TOGGLE_W - 1, py + TOGGLE_H - 1, bg);
        // The green overlay grows with progress: at p = 0.5 it covers 16 of the 32 inner pixels.
        int glowW = (int)((TOGGLE_W - 2) * p);
        if (glowW > 0) gui.fill(px + 1, py + 1, px + 1 + glowW, py + TOGGLE_H - 1, withAlpha(0xFF22C55E, 0x50));
        int knobSize = TOGGLE_H - 4;
        // The knob is 12 px and can travel 34 - 12 - 4 = 18 px, so at p = 0.5 it sits 9 px past
        // its left rest position.
        int travel = TOGGLE_W - knobSize - 4;
        int knobX = px + 2 + (int)(travel * p);
        int knobY = py + 2;
        gui.fill(knobX, knobY, knobX + knobSize, knobY + knobSize, 0xFFFFFFFF);
    }

    private static int lerpColor(int from, int to, float t) {
        // Each channel is interpolated separately and truncated: halfway from 0x3A (58) to 0x22
        // (34) gives 58 - 24 * 0.5 = 46.
        t = Math.max(0f, Math.min(1f, t));
        int a = (int)(((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * t);
        int r = (int)(((from >>> 16) & 0xFF) + (((to >>> 16) & 0xFF) - ((from >>> 16) & 0xFF)) * t);
        int g = (int)(((from >>> 8)  & 0xFF) + (((to >>> 8)  & 0xFF) - ((from >>> 8)  & 0xFF)) * t);
        int b = (int)((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private void drawFooter(GuiGraphics gui) {
        // Footer text is drawn 8 px below the top of the footer strip.
        int y = this.height - FOOTER_H + 8;
        gui.fill(0, this.height - FOOTER_H, this.width, this.height, 0xFF0A0A0F);
        gui.fill(0, this.height - FOOTER_H, this.width, this.height - FOOTER_H + 1, 0xFF2A2A4A);
        String v = "v" + MiveTixMod.MOD_VERSION;
        DrawStringCompat.draw(gui, this.font, v, PAD, y, 0xFF9CA3AF);
        // The shortcut hint is only drawn on screens at least 520 px wide.
        if (this.width >= 520) {
            String hint = "Enter toggles · F favorite · R-click menu · drag to reorder";
            DrawStringCompat.draw(gui, this.font, hint, PAD + this.font.width(v) + 8, y, 0xFF6B7280);
        }
        // Total enabled, styled compactly in the center with accent background.
        long enabledTotal = 0;
        // Counts across the whole registry, unlike the header counter, which only counts filtered
        // cards.
        for (FeatureRegistry.Feature f : FeatureRegistry.getAllFeatures()) {
            if (FeatureRegistry.isEnabled(f.id())) enabledTotal++;
        }
        int totalFeatures = FeatureRegistry.getAllFeatures().size();
        String enabledStr = String.valueOf(enabledTotal);
        String totalStr = "/" + totalFeatures + " features enabled";
        int sw = this.font.width(enabledStr) + this.font.width(totalStr);
        // Centres the two differently coloured parts as one string, measured as the sum of their
        // widths.
        int sx = this.width / 2 - sw / 2;
        fillRounded(gui, sx - 10, y - 4, sw + 20, 16, withAlpha(0xFF7C3AED, 0x33));
        gui.fill(sx - 6, y - 4, sx + sw + 6, y - 3, withAlpha(0xFF7C3AED, 0x80));
        DrawStringCompat.draw(gui, this.font,
                enabledStr, sx, y, 0xFF22C55E);
        DrawStringCompat.draw(gui, this.font,
                totalStr, sx + this.font.width(enabledStr), y, 0xFFB0B0C0);
    }

    // ── text helpers ────────────────────────────────────────────

    private String truncate(String text, int maxWidth) {
        // Text that already fits is returned unchanged, without an ellipsis.
        if (this.font.width(text) <= maxWidth) return text;
        String t = text;
        // Drops one character at a time until text plus "..." fits; if nothing fits, the result is
        // just "...".
        while (!t.isEmpty() && this.font.width(t + "...") > maxWidth) {
            t = t.substring(0, t.length() - 1);
        }
        return t + "...";
    }

    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Splits on single spaces and skips the empty pieces that repeated spaces produce.
        for (String word : text.split(" ")) {
            if (word.isEmpty()) continue;
            if (cur.length() == 0) {
                cur.append(word);
            } else if (this.font.width(cur + " " + word) <= maxWidth) {
                cur.append(' ').append(word);
            } else {
                lines.add(truncate(cur.toString(), maxWidth));
                cur = new StringBuilder(word);
            }
            // Stops after two finished lines, so any remaining words are dropped with no ellipsis.
            if (lines.size() >= 2) break;
        }
        // Adds the last partial line only if fewer than two lines exist; a single word wider than
        // maxWidth is cut by truncate.
        if (lines.size() < 2 && cur.length() > 0) lines.add(truncate(cur.toString(), maxWidth));
        return lines;
    }

}
