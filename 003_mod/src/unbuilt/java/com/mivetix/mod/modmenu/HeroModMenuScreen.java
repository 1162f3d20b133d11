/*
 * Renders a searchable grid of feature cards from FeatureRegistry, with a header, a horizontally
 * scrollable row of category tabs, and a footer. Each frame, visibleFeatures feeds computeLayout
 * and computeRowTops, which yield card positions; handleGridClick rebuilds exactly the same
 * layout, so its hit boxes match what drawCards drew. Shared fields carry state between input and
 * rendering: selectedCategory, searchText, expandedId, the scroll trio and tabScrollX. Every
 * toggle or reset writes through FeatureRegistry.setEnabled and then calls FeatureRegistry.save.
 */
package com.mivetix.mod.modmenu;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.screen.HeroSettingsScreen;
import com.mivetix.mod.ui.AnimationUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * MiveTix mod menu. Features from {@link FeatureRegistry} are shown as cards grouped
 * into category tabs, each with the feature name, description and an enable switch;
 * clicking a card expands it to show the full description, default state and value;
 * searching filters across all categories.
 */
public class HeroModMenuScreen extends class_437 {

    /**
     * Left and right margin shared by the search row, tabs, grid and footer text.
     */
    private static final int PAD = 10;

    /**
     * Fixed vertical bands from the top: header 0–28, search row 34–52, tabs 58–78, grid from 84
     * down to gridBottom().
     */
    private static final int HEADER_H = 28;
    private static final int SEARCH_Y = 34;
    private static final int SEARCH_H = 18;
    private static final int TABS_Y = 58;
    private static final int TAB_H = 20;
    private static final int GRID_TOP = 84;
    private static final int FOOTER_H = 26;

    /**
     * Cards are at least 168 px wide with 6 px gutters; an expanded card grows from 56 to 90 px.
     */
    private static final int GAP = 6;
    private static final int CARD_MIN_W = 168;
    private static final int CARD_H = 56;
    private static final int EXPANDED_EXTRA = 34;

    /**
     * Toggle size, used both when drawing the switch and when hit-testing it.
     */
    private static final int TOGGLE_W = 26;
    private static final int TOGGLE_H = 12;

    // Tab icon per category, indexed by Category ordinal (wrapping around).
    private static final String[] CATEGORY_ICONS = {
            "✦", "↑", "♥", "◆", "☆", "✚", "♪", "☎", "♠", "⚙", "☰", "♫", "⚒", "☑", "⚙"
    };

    /**
     * null selects the "All" tab; it is ignored while searchText is non-empty.
     */
    private FeatureRegistry.Category selectedCategory = null;
    private class_342 searchBox;
    private String searchText = "";

    /**
     * scrollPos is the animated offset used for drawing and hit tests; targetScroll is where the
     * wheel points; maxScroll is recomputed every frame in method_25394.
     */
    private float scrollPos;
    private float targetScroll;
    private float maxScroll;

    /**
     * Id of the single expanded card, or null; expanding another card collapses this one.
     */
    private String expandedId;
    /**
     * Horizontal pixel offset of the tab strip, kept within 0..max(0, tabsTotalWidth() - available
     * width).
     */
    private int tabScrollX;
    private final List<TabEntry> tabs = new ArrayList<>();

    /** A category tab: null category = the "All" tab. */
    private record TabEntry(FeatureRegistry.Category category, String label, String icon, int width) {}

    /**
     * The title text is used only as the screen's title; the header draws its own styled
     * "MiveTix" label.
     */
    public HeroModMenuScreen() {
        // Only this title text is passed to the superclass constructor.
        super(class_2561.method_43470("MiveTix"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Tabs are built first because their widths depend on field_22793 text measurement.
        buildTabs();

        // 182 = 60 + 4 + 64 + 4 + 50, the combined width of the Enable All, Disable All and Reset
        // buttons with their gaps.
        int buttonsWidth = 182;
        // The search box takes the remaining row width but never shrinks below 80 px; with
        // field_22789 = 400, that is 400 - 20 - 182 - 8 = 190.
        searchBox = new class_342(field_22793, PAD, SEARCH_Y,
                Math.max(80, field_22789 - PAD * 2 - buttonsWidth - 8), SEARCH_H, class_2561.method_43470("Search"));
        searchBox.method_1880(64);
        // searchText lives in a field, so it is re-applied here to keep the query whenever the box
        // is created again.
        searchBox.method_1852(searchText);
        // The query is lowercased once here, so visibleFeatures only has to lowercase the feature
        // fields. Both scroll values reset so the list does not animate from a stale offset.
        searchBox.method_1863(t -> {
            searchText = t == null ? "" : t.toLowerCase();
            targetScroll = 0;
            scrollPos = 0;
        });
        method_37063(searchBox);

        // The three bulk buttons sit right-aligned on the search row, at bx, bx+64 and bx+132.
        int bx = field_22789 - PAD - buttonsWidth;
        method_37063(class_4185.method_46430(class_2561.method_43470("Enable All"), b -> setAllVisible(true))
                .method_46433(bx, SEARCH_Y).method_46437(60, SEARCH_H).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Disable All"), b -> setAllVisible(false))
                .method_46433(bx + 64, SEARCH_Y).method_46437(64, SEARCH_H).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), b -> resetVisible())
                .method_46433(bx + 132, SEARCH_Y).method_46437(50, SEARCH_H).method_46431());

        // Footer buttons are placed below gridBottom(), so method_25402 never captures their
        // clicks as grid clicks.
        int footerY = field_22790 - FOOTER_H + 3;
        // The settings screen receives this screen as its argument.
        method_37063(class_4185.method_46430(class_2561.method_43470("Settings"),
                        b -> field_22787.method_1507(new HeroSettingsScreen(this)))
                .method_46433(field_22789 - PAD - 128, footerY).method_46437(74, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Close"), b -> field_22787.method_1507(null))
                .method_46433(field_22789 - PAD - 50, footerY).method_46437(50, 20).method_46431());
    }

    private void buildTabs() {
        tabs.clear();
        // The "All" tab always comes first. Categories with no features get no tab.
        tabs.add(new TabEntry(null, "All", "★", 0));
        for (FeatureRegistry.Category cat : FeatureRegistry.Category.values()) {
            if (!FeatureRegistry.getByCategory(cat).isEmpty()) {
                tabs.add(new TabEntry(cat, shortLabel(cat), iconFor(cat), 0));
            }
        }
        // Resize tabs based on text width so labels always fit.
        List<TabEntry> sized = new ArrayList<>(tabs.size());
        for (TabEntry tab : tabs) {
            int w = field_22793.method_1727(tab.icon + " " + tab.label) + 14;
            sized.add(new TabEntry(tab.category(), tab.label(), tab.icon(), w));
        }
        tabs.clear();
        tabs.addAll(sized);
        int tabAvail = field_22789 - PAD * 2 - 8;
        // Re-clamps any existing tab offset into the new scroll range; if everything fits, it
        // becomes 0.
        tabScrollX = Math.max(0, Math.min(tabScrollX, Math.max(0, tabsTotalWidth() - tabAvail)));
    }

    private int tabsTotalWidth() {
        int total = 0;
        for (TabEntry tab : tabs) {
            total += tab.width();
        }
        return total;
    }

    /**
     * The switch covers every constant shown. A Category value not listed here would not compile
     * as an exhaustive switch expression.
     */
    private static String shortLabel(FeatureRegistry.Category cat) {
        return switch (cat) {
            case VISUAL -> "Visual";
            case HUD -> "HUD";
            case SOCIAL -> "Social";
            case PERFORMANCE -> "Perf";
            case TOOLS -> "Tools";
            case MISC -> "Misc";
            case GAMEPLAY -> "Gameplay";
            case CHAT -> "Chat";
            case SECURITY -> "Security";
            case NETWORK -> "Network";
            case AUDIO -> "Audio";
            case INTERFACE -> "UI";
            case ACCESSIBILITY -> "A11y";
            case STORAGE -> "Storage";
            case DEVELOPER -> "Dev";
            case SYSTEM -> "System";
        };
    }

    private static String iconFor(FeatureRegistry.Category cat) {
        // The modulo wraps the ordinal, so any category ordinal maps to a valid array index.
        return CATEGORY_ICONS[cat.ordinal() % CATEGORY_ICONS.length];
    }

    private List<FeatureRegistry.Feature> visibleFeatures() {
        List<FeatureRegistry.Feature> all = FeatureRegistry.getAllFeatures();
        ArrayList<FeatureRegistry.Feature> result = new ArrayList<>(all.size());
        for (FeatureRegistry.Feature feature : all) {
            // With no query, the filter keeps features in the selected tab, or all of them for
            // "All". With a query, it matches the lowercased query as a substring of name,
            // description or id in any category.
            if (searchText.isEmpty() ? (selectedCategory == null || feature.category() == selectedCategory)
                    : (feature.name().toLowerCase().contains(searchText)
                    || feature.description().toLowerCase().contains(searchText)
                    || feature.id().toLowerCase().contains(searchText))) {
                result.add(feature);
            }
        }
        return result;
    }

    // -------------------------------------------------------------------------
    // Grid layout
    // -------------------------------------------------------------------------

    private record Layout(int columns, int cardW) {}

    /**
     * Example: field_22789 = 400 gives contentW 380, columns (380+6)/(168+6) = 2, cardW (380-6)/2
     * = 187. Columns are capped at 4 and floored at 1.
     */
    private Layout computeLayout() {
        int contentW = field_22789 - PAD * 2;
        int columns = Math.max(1, Math.min(4, (contentW + GAP) / (CARD_MIN_W + GAP)));
        int cardW = (contentW - GAP * (columns - 1)) / columns;
        return new Layout(columns, cardW);
    }

    private int cardHeight(FeatureRegistry.Feature feature) {
        // Only the card whose id equals expandedId gets the extra 34 px.
        return CARD_H + (feature.id().equals(expandedId) ? EXPANDED_EXTRA : 0);
    }

    /** Cumulative row tops; row heights grow when any card in the row is expanded. */
    private int[] computeRowTops(List<FeatureRegistry.Feature> features, Layout layout) {
        // Ceiling division; 5 features in 2 columns give 3 rows.
        int rows = (features.size() + layout.columns() - 1) / layout.columns();
        // The array has rows + 1 entries; the last is the total height including a trailing GAP.
        // With no features it is {0}.
        int[] tops = new int[Math.max(1, rows + 1)];
        int y = 0;
        for (int r = 0; r < rows; r++) {
            tops[r] = y;
            // A row is as tall as its tallest card. Example with 2 columns, 5 features and the
            // card at index 2 expanded: tops = {0, 62, 158, 220}.
            int rowH = CARD_H;
            for (int c = 0; c < layout.columns(); c++) {
                int idx = r * layout.columns() + c;
                if (idx < features.size()) {
                    rowH = Math.max(rowH, cardHeight(features.get(idx)));
                }
            }
            y += rowH + GAP;
        }
        tops[rows] = y;
        return tops;
    }

    private int contentHeight(int[] rowTops) {
        // Removes the trailing GAP; {0,62,158,220} gives 214. With no features this is -6, and the
        // max(0, ...) in method_25394 absorbs it.
        return rowTops.length > 0 ? rowTops[rowTops.length - 1] - GAP : 0;
    }

    private int gridBottom() {
        // Grid viewport bottom: 2 px above the footer band.
        return field_22790 - FOOTER_H - 2;
    }

    // -------------------------------------------------------------------------
    // Actions
    // -------------------------------------------------------------------------

    private void setAllVisible(boolean enabled) {
        // Only the currently filtered features are changed (selected tab or search matches), then
        // saved once.
        for (FeatureRegistry.Feature feature : visibleFeatures()) {
            FeatureRegistry.setEnabled(feature.id(), enabled);
        }
        FeatureRegistry.save();
    }

    private void resetVisible() {
        for (FeatureRegistry.Feature feature : visibleFeatures()) {
            // Restores each visible feature's defaultEnabled rather than clearing the state.
            FeatureRegistry.setEnabled(feature.id(), feature.defaultEnabled());
        }
        FeatureRegistry.save();
    }

    private void toggleFeature(FeatureRegistry.Feature feature) {
        FeatureRegistry.setEnabled(feature.id(), !FeatureRegistry.isEnabled(feature.id()));
        FeatureRegistry.save();
    }

    private void resetFeature(FeatureRegistry.Feature feature) {
        FeatureRegistry.setEnabled(feature.id(), feature.defaultEnabled());
        FeatureRegistry.save();
    }

    // -------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        double mouseX = event.comp_4798();
        double mouseY = event.comp_4799();
        int button = event.method_74245();
        // Only the left button is intercepted, and only inside the tab band or the grid viewport;
        // other clicks fall through to super.
        if (button == 0) {
            if (mouseY >= TABS_Y && mouseY < TABS_Y + TAB_H) {
                handleTabClick(mouseX, mouseY);
                return true;
            }
            if (mouseY >= GRID_TOP && mouseY < gridBottom()) {
                handleGridClick(mouseX, mouseY);
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }

    /**
     * The overflow arrow zones are checked before the tabs, so a click within 14 px of either edge
     * scrolls by 60 px instead of selecting the tab underneath.
     */
    private void handleTabClick(double mouseX, double mouseY) {
        int tabAvail = field_22789 - PAD * 2 - 8;
        int total = tabsTotalWidth();
        boolean overflow = total > tabAvail;
        // Tabs start at PAD shifted left by tabScrollX, the same origin drawTabs uses.
        int x = PAD - tabScrollX;
        if (overflow && mouseX < PAD + 14 && tabScrollX > 0) {
            tabScrollX = Math.max(0, tabScrollX - 60);
            return;
        }
        if (overflow && mouseX > field_22789 - PAD - 14 && tabScrollX < total - tabAvail) {
            tabScrollX = Math.min(total - tabAvail, tabScrollX + 60);
            return;
        }
        for (TabEntry tab : tabs) {
            if (mouseX >= x && mouseX < x + tab.width()) {
                // Switching tabs resets scroll and collapses any expanded card, because row
                // positions change.
                selectedCategory = tab.category();
                targetScroll = 0;
                scrollPos = 0;
                expandedId = null;
                return;
            }
            x += tab.width();
        }
    }

    private void handleGridClick(double mouseX, double mouseY) {
        List<FeatureRegistry.Feature> features = visibleFeatures();
        Layout layout = computeLayout();
        int[] rowTops = computeRowTops(features, layout);
        // Uses the animated scrollPos, not targetScroll, so clicks land on cards where they are
        // drawn during a scroll animation.
        int scroll = (int) scrollPos;
        for (int i = 0; i < features.size(); i++) {
            FeatureRegistry.Feature feature = features.get(i);
            int col = i % layout.columns();
            int row = i / layout.columns();
            int x = PAD + col * (layout.cardW() + GAP);
            int y = GRID_TOP + rowTops[row] - scroll;
            int h = cardHeight(feature);
            if (mouseX < x || mouseX >= x + layout.cardW() || mouseY < y || mouseY >= y + h) {
                continue;
            }
            boolean expanded = feature.id().equals(expandedId);
            // Clicks in the top-right strip of any card (right of cardW - 38, above y + 28) toggle
            // the feature instead of expanding it.
            if (mouseX >= x + layout.cardW() - TOGGLE_W - 12 && mouseY < y + 12 + TOGGLE_H + 4) {
                toggleFeature(feature);
                return;
            }
            // The reset hotspot exists only on an expanded card: the rightmost 52 px, 20–32 px
            // below the collapsed height, over the Reset button drawn in drawCards.
            if (expanded && mouseX >= x + layout.cardW() - 52 && mouseY >= y + CARD_H + 20
                    && mouseY < y + CARD_H + 32) {
                resetFeature(feature);
                return;
            }
            // Any other click inside the card toggles expansion.
            expandedId = expanded ? null : feature.id();
            return;
        }
    }

    /**
     * The wheel over an overflowing tab strip scrolls the tabs 24 px per notch; anywhere else it
     * moves the grid target by 14 px per notch, clamped to [0, maxScroll] from the last frame.
     */
    public boolean method_25401(double mx, double my, double scrollX, double scrollY) {
        if (scrollY == 0) {
            return false;
        }
        int tabAvail = field_22789 - PAD * 2 - 8;
        int total = tabsTotalWidth();
        if (my >= TABS_Y && my < TABS_Y + TAB_H && total > tabAvail) {
            tabScrollX = Math.max(0, Math.min(total - tabAvail, tabScrollX - (int) (scrollY * 24)));
            return true;
        }
        targetScroll = Math.max(0, Math.min(maxScroll, targetScroll - (float) (scrollY * 14)));
        return true;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // 256 is the GLFW key code for Escape. The first press only unfocuses a focused search
        // box; the next press closes the screen.
        if (event.comp_4795() == 256) {
            if (searchBox != null && searchBox.method_25370()) {
                searchBox.method_25365(false);
                return true;
            }
            field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public void method_25419() {
        // Saves before handing off to the superclass, so state is persisted on this path too.
        FeatureRegistry.save();
        super.method_25419();
    }

    // -------------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------------

    @Override
    public void method_25394(class_332 gui, int mouseX, int mouseY, float delta) {
        // Moves scrollPos toward targetScroll each frame at a rate scaled by AnimationUtil's
        // delta, giving smooth wheel scrolling.
        float dt = AnimationUtil.getDelta();
        scrollPos = AnimationUtil.lerp(scrollPos, targetScroll, dt * 14.0f);

        super.method_25420(gui, mouseX, mouseY, delta);

        // Backdrop, header band and title
        gui.method_25294(0, 0, field_22789, HEADER_H, 0xFF0A0A0F);
        gui.method_25294(0, HEADER_H, field_22789, field_22790, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, field_22793, "§l§dMiveTix", PAD, 9, 0xFF7C3AED);
        DrawStringCompat.draw(gui, field_22793, "§7Mod Menu",
                PAD + field_22793.method_1727("§l§dMiveTix") + 4, 9, 0xFF9CA3AF);

        List<FeatureRegistry.Feature> features = visibleFeatures();
        Layout layout = computeLayout();
        int[] rowTops = computeRowTops(features, layout);
        // maxScroll and the clamp are redone every frame because filtering and expansion change
        // the content height. Example: contentHeight 214, field_22790 = 240 gives viewport 212 -
        // 84 = 128, so maxScroll is 86.
        maxScroll = Math.max(0, contentHeight(rowTops) - (gridBottom() - GRID_TOP));
        targetScroll = Math.min(targetScroll, maxScroll);

        // The "on" count covers only the visible features, while the second number is the registry
        // total.
        long enabledCount = features.stream().filter(f -> FeatureRegistry.isEnabled(f.id())).count();
        String counter = features.size() + "/" + FeatureRegistry.getAllFeatures().size() + " features · " + enabledCount + " on";
        // Right-aligned using the width of the counter without the "§7" prefix.
        DrawStringCompat.draw(gui, field_22793, "§7" + counter,
                field_22789 - field_22793.method_1727(counter) - PAD, 9, 0xFF9CA3AF);

        drawTabs(gui, mouseX, mouseY);

        // Cards (scissored to the grid viewport)
        gui.method_44379(PAD, GRID_TOP, field_22789 - PAD, gridBottom());
        drawCards(gui, features, layout, rowTops, mouseX, mouseY);
        gui.method_44380();

        // Empty-state message, drawn outside the scissor region.
        if (features.isEmpty()) {
            String msg = searchText.isEmpty() ? "No features in this category" : "No features match \"" + searchText + "\"";
            DrawStringCompat.draw(gui, field_22793, "§7" + msg, PAD + 4, GRID_TOP + 8, 0xFF6B7280);
        }

        drawFooter(gui);

        // Widgets are drawn after the custom panels so they appear on top of them.
        super.method_25394(gui, mouseX, mouseY, delta);

        // The placeholder is drawn after the widgets so it sits over the empty search box.
        if (searchText.isEmpty()) {
            DrawStringCompat.draw(gui, field_22793, "§8Search features...", PAD + 6, SEARCH_Y + 5, 0xFF6B7280);
        }
    }

    /** The background is drawn once per frame, at the start of method_25394. */
    @Override
    public void method_25420(class_332 gui, int mouseX, int mouseY, float delta) {
    }

    private void drawTabs(class_332 gui, int mouseX, int mouseY) {
        int tabAvail = field_22789 - PAD * 2 - 8;
        int total = tabsTotalWidth();
        boolean overflow = total > tabAvail;
        // Tabs partly outside the margins are still drawn, within a 2 px tolerance; fully hidden
        // ones are skipped but still advance x.
        int x = PAD - tabScrollX;
        for (TabEntry tab : tabs) {
            if (x + tab.width() >= PAD - 2 && x <= field_22789 - PAD + 2) {
                boolean selected = tab.category() == selectedCategory;
                boolean hover = mouseX >= x && mouseX < x + tab.width()
                        && mouseY >= TABS_Y && mouseY < TABS_Y + TAB_H;
                int bg = selected ? 0xFF252545 : hover ? 0xFF1E1E35 : 0xFF16162A;
                gui.method_25294(x, TABS_Y, x + tab.width(), TABS_Y + TAB_H, bg);
                gui.method_25294(x, TABS_Y + TAB_H - 1, x + tab.width(), TABS_Y + TAB_H,
                        selected ? 0xFF7C3AED : 0xFF2A2A4A);
                DrawStringCompat.draw(gui, field_22793, (selected ? "§b" : "§8") + tab.icon, x + 5, TABS_Y + 6, 0xFFFFFFFF);
                DrawStringCompat.draw(gui, field_22793, (selected ? "§f" : "§7") + tab.label, x + 16, TABS_Y + 6, 0xFFFFFFFF);
            }
            x += tab.width();
        }
        // Arrow panels cover the tab ends when the strip overflows. Each arrow is yellow while it
        // can still scroll and grey at its limit, using the same bounds handleTabClick checks.
        if (overflow) {
            gui.method_25294(PAD - 2, TABS_Y, PAD + 12, TABS_Y + TAB_H, 0xFF1E1E35);
            gui.method_25294(field_22789 - PAD - 12, TABS_Y, field_22789 - PAD + 2, TABS_Y + TAB_H, 0xFF1E1E35);
            DrawStringCompat.draw(gui, field_22793, tabScrollX > 0 ? "§e◀" : "§8◀", PAD, TABS_Y + 6, 0xFFFFFFFF);
            DrawStringCompat.draw(gui, field_22793, tabScrollX < total - tabAvail ? "§e▶" : "§8▶",
                    field_22789 - PAD - 8, TABS_Y + 6, 0xFFFFFFFF);
        }
    }

    private void drawCards(class_332 gui, List<FeatureRegistry.Feature> features, Layout layout, int[] rowTops,
                           int mouseX, int mouseY) {
        // Same position formula as handleGridClick; cards more than 4 px outside the viewport are
        // skipped.
        int scroll = (int) scrollPos;
        int bottom = gridBottom();
        for (int i = 0; i < features.size(); i++) {
            FeatureRegistry.Feature feature = features.get(i);
            int col = i % layout.columns();
            int row = i / layout.columns();
            int x = PAD + col * (layout.cardW() + GAP);
            int y = GRID_TOP + rowTops[row] - scroll;
            int h = cardHeight(feature);
            if (y + h < GRID_TOP - 4 || y > bottom + 4) {
                continue;
            }

            boolean enabled = FeatureRegistry.isEnabled(feature.id());
            boolean expanded = feature.id().equals(expandedId);
            boolean hover = mouseX >= x && mouseX < x + layout.cardW() && mouseY >= y && mouseY < y + h;

            // Card surface
            gui.method_25294(x, y, x + layout.cardW(), y + h, hover ? 0xFF252545 : 0xFF1E1E35);
            gui.method_25294(x, y + h - 1, x + layout.cardW(), y + h, 0xFF2A2A4A);
            if (expanded) {
                gui.method_25294(x, y, x + 3, y + h, 0xFF7C3AED);
            }

            // Feature icon badge
            gui.method_25294(x + 6, y + 7, x + 22, y + 23, 0xFF5B21B6);
            DrawStringCompat.draw(gui, field_22793, "§f" + feature.icon(), x + 10, y + 11, 0xFFFFFFFF);

            // Name, description, state
            int textX = x + 26;
            // Text column starts after the 16 px icon badge and leaves 8 px on the right.
            int textW = layout.cardW() - (textX - x) - 8;
            DrawStringCompat.draw(gui, field_22793, (enabled ? "§f" : "§7") + feature.name(), textX, y + 7, 0xFFFFFFFF);
            DrawStringCompat.draw(gui, field_22793, "§8" + truncate(feature.description(), textW), textX, y + 19, 0xFF6B7280);
            DrawStringCompat.draw(gui, field_22793, enabled ? "§aON" : "§cOFF", textX, y + 34,
                    enabled ? 0xFF22C55E : 0xFFEF4444);
            // The category label starts 22 px to the right so it clears the ON/OFF text.
            DrawStringCompat.draw(gui, field_22793, "§8 · " + shortLabel(feature.category()), textX + 22, y + 34, 0xFF6B7280);

            // Toggle switch
            drawToggle(gui, x + layout.cardW() - TOGGLE_W - 8, y + 8, enabled);

            if (expanded) {
                int lineY = y + CARD_H + 2;
                // Up to two wrapped description lines at 10 px spacing fill the 34 px extra height
                // above the detail row.
                for (String line : wrapText(feature.description(), layout.cardW() - 12)) {
                    DrawStringCompat.draw(gui, field_22793, "§7" + line, x + 6, lineY, 0xFF9CA3AF);
                    lineY += 10;
                }
                // getValue is called with null as its second argument; a null result is shown as
                // "none".
                String value = FeatureRegistry.getValue(feature.id(), null);
                String detail = "Default: " + (feature.defaultEnabled() ? "ON" : "OFF") + "  ·  Value: " + (value == null ? "none" : value);
                DrawStringCompat.draw(gui, field_22793, "§8" + detail, x + 6, y + CARD_H + 22, 0xFF6B7280);
                // Reset button
                int btnX = x + layout.cardW() - 52;
                // The button spans btnY to btnY+14, which covers the CARD_H+20..+32 hotspot in
                // handleGridClick.
                int btnY = y + CARD_H + 19;
                gui.method_25294(btnX, btnY, btnX + 44, btnY + 14, 0xFF252545);
                gui.method_25294(btnX, btnY, btnX + 44, btnY + 1, 0xFF3A3A5A);
                gui.method_25294(btnX, btnY + 13, btnX + 44, btnY + 14, 0xFF2A2A4A);
                DrawStringCompat.draw(gui, field_22793, "§eReset", btnX + 8, btnY + 3, 0xFFFFFFFF);
            }
        }
    }

    private void drawToggle(class_332 gui, int x, int y, boolean enabled) {
        gui.method_25294(x, y, x + TOGGLE_W, y + TOGGLE_H, 0xFF0A0A0F);
        gui.method_25294(x + 1, y + 1, x + TOGGLE_W - 1, y + TOGGLE_H - 1, enabled ? 0xFF22C55E : 0xFF4B5563);
        // The knob slides right when enabled: x+16 to x+25 versus x+1 to x+10 when off, on the
        // 26×12 track.
        int knobX = enabled ? x + TOGGLE_W - TOGGLE_H + 2 : x + 1;
        gui.method_25294(knobX, y + 3, knobX + TOGGLE_H - 3, y + TOGGLE_H - 3, 0xFFFFFFFF);
    }

    private void drawFooter(class_332 gui) {
        int y = field_22790 - FOOTER_H + 8;
        gui.method_25294(0, field_22790 - FOOTER_H, field_22789, field_22790, 0xFF0A0A0F);
        gui.method_25294(0, field_22790 - FOOTER_H, field_22789, field_22790 - FOOTER_H + 1, 0xFF2A2A4A);
        String version = "§7v" + MiveTixMod.MOD_VERSION;
        DrawStringCompat.draw(gui, field_22793, version, PAD, y, 0xFF9CA3AF);
        String features = "§7" + FeatureRegistry.getAllFeatures().size() + " features";
        DrawStringCompat.draw(gui, field_22793, features, PAD + field_22793.method_1727(version) + 8, y, 0xFF6B7280);
        String hint = "§8Click a card to expand · wheel scrolls";
        // The hint is right-aligned so it ends 8 px before the 128 px reserved for the Settings
        // and Close buttons.
        DrawStringCompat.draw(gui, field_22793, hint, field_22789 - 128 - field_22793.method_1727(hint) - 8, y, 0xFF6B7280);
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private String truncate(String text, int maxWidth) {
        // Text that fits is returned unchanged, without an ellipsis.
        if (field_22793.method_1727(text) <= maxWidth) {
            return text;
        }
        String result = text;
        // Drops one character at a time until text plus "..." fits. If nothing fits, the result is
        // just "...".
        while (!result.isEmpty() && field_22793.method_1727(result + "...") > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + "...";
    }

    private List<String> wrapText(String text, int maxWidth) {
        ArrayList<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        // Greedy word wrap; empty words from repeated spaces are skipped.
        for (String word : text.split(" ")) {
            if (word.isEmpty()) {
                continue;
            }
            if (current.length() == 0) {
                current.append(word);
            } else if (field_22793.method_1727(current + " " + word) <= maxWidth) {
                current.append(' ').append(word);
            } else {
                // A single word wider than maxWidth still goes onto its own line, so each line is
                // truncated too.
                lines.add(truncate(current.toString(), maxWidth));
                current = new StringBuilder(word);
            }
            // Stops after two finished lines, so the result never has more than two lines.
            if (lines.size() >= 2) {
                break;
            }
        }
        // Flushes the last partial line only while there is still room for it.
        if (lines.size() < 2 && current.length() > 0) {
            lines.add(truncate(current.toString(), maxWidth));
        }
        return lines;
    }
}
