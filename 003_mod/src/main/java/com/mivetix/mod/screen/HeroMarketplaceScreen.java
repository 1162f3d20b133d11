/*
 * Shows a client-side grid of cosmetics from the cosmetic registry, seeding it with the demo rows
 * when it is empty, and filters the grid by the active tab and the search text. Each card has Buy,
 * Equip and Cart zones, and a bottom bar checks out or clears the cart. Every action goes through
 * the cosmetic manager and then calls rebuildWidgets, which reruns init. The shared state is
 * category, scrollOffset and cart. Rendering and click handling each recompute filtered() and the
 * same grid geometry, so both must stay in step.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.screen.compat.InputCompatScreen;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * HeroMarketplaceScreen — browsable in-game marketplace backed by the
 * cosmetic system: {@code CosmeticRegistry} (catalog) and
 * {@code CosmeticManager} (ownership + equip).
 *
 * <p>There is no real money and no payment. "Buy" grants an item locally through
 * {@code CosmeticManager.unlockCosmetic} (a demo unlock).
 *
 * <p>Categories, search, pricing and cart are all computed locally.
 *
 * <h3>Controls</h3>
 * <ul>
 *   <li>Left-click the left/middle/right thirds of a card's bottom row to <b>Buy</b> /
 *       <b>Equip</b> / toggle <b>Cart</b>, or use the bottom checkout bar</li>
 *   <li>Mouse wheel scrolls</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class HeroMarketplaceScreen extends InputCompatScreen {

    // ── Catalog ──────────────────────────────────────────────────────────

    private static final String[] TABS = {
        "All", "Capes", "Wings", "Auras", "Trails", "Hats", "Themes"
    };

    /** Local-demo fallback catalog used when the registry is empty. */
    private static final String[][] DEMO_CATALOG = {
        { "cape_classic",   "Classic Cape",       "Cape",  "Common",    "/cosmetics/capes/classic" },
        { "cape_hero",      "Hero Cape",          "Cape",  "Rare",      "/cosmetics/capes/hero" },
        { "cape_ultra",     "Hero Cape Ultra",    "Cape",  "Legendary", "/cosmetics/capes/ultra" },
        { "wings_dragon",   "Dragon Wings",       "Wings", "Epic",      "/cosmetics/wings/dragon" },
        { "wings_angel",    "Angel Wings",        "Wings", "Legendary", "/cosmetics/wings/angel" },
        { "aura_fire",      "Fire Aura",          "Auras", "Rare",      "/cosmetics/auras/fire" },
        { "aura_frost",     "Frost Aura",         "Auras", "Epic",      "/cosmetics/auras/frost" },
        { "trail_firework", "Firework Trail",     "Trails","Common",    "/cosmetics/trails/firework" },
        { "trail_rainbow",  "Rainbow Trail",      "Trails","Rare",      "/cosmetics/trails/rainbow" },
        { "hat_crown",      "Royal Crown",        "Hats",  "Epic",      "/cosmetics/hats/crown" },
        { "hat_horns",      "Demon Horns",        "Hats",  "Rare",      "/cosmetics/hats/horns" },
        { "theme_neon",     "Neon Theme",         "Themes","Common",    "/cosmetics/themes/neon" },
        { "theme_midnight", "Midnight Theme",     "Themes","Rare",      "/cosmetics/themes/midnight" },
    };

    // ── State ────────────────────────────────────────────────────────────

    private EditBox searchBox;
    /**
     * Holds one of the TABS labels. "All" skips type filtering, and the tab buttons are the only
     * code that changes it.
     */
    private String  category     = "All";
    /**
     * Counts filtered items skipped before the first drawn card, not rows or pixels. It resets to
     * 0 whenever a tab is chosen.
     */
    private int     scrollOffset = 0;
    /**
     * Holds cosmetic ids, not Cosmetic objects. The linked set ignores duplicates and keeps
     * insertion order, so checkout unlocks items in the order they were added.
     */
    private final Set<String> cart = new LinkedHashSet<>();

    /**
     * Full card height in pixels, including the 16-pixel action row at the bottom. It is also the
     * row pitch, because rows are stacked with no gap.
     */
    private static final int CARD_H   = 66;
    /**
     * The y of the first card row, below the search box and tab row, which end at 34 + 18 = 52.
     */
    private static final int GRID_TOP = 66;

    public HeroMarketplaceScreen() {
        super(Component.literal("Marketplace"));
    }

    // ── Init ─────────────────────────────────────────────────────────────

    @Override
    protected void init() {
        // Supplies the font for the search box and the Minecraft instance used by the Close
        // button.
        Minecraft mc = Minecraft.getInstance();

        // A rebuild keeps the query typed into the previous box, so the grid stays filtered.
        String query = searchBox != null ? searchBox.getValue() : "";
        // The box spans x 10 to 160, and the tabs start at x 166, leaving a 6-pixel gap.
        searchBox = new EditBox(mc.font, 10, 34, 150, 18, Component.literal("Search..."));
        searchBox.setMaxLength(48);
        searchBox.setValue(query);
        addRenderableWidget(searchBox);

        // Category tabs across the row
        int tabW = Math.max(40, (width - 176) / TABS.length);
        // For a width of 526 the tab width is (526 - 176) / 7 = 50; for a width of 300, 124 / 7 =
        // 17 is raised to the 40 minimum. Each tab is drawn 2 pixels narrower than its slot to
        // leave a gap.
        for (int i = 0; i < TABS.length; i++) {
            final String tab = TABS[i];
            // The highlight is baked into the label text, so it only changes when the widgets are
            // rebuilt after a tab click.
            boolean active = tab.equals(category);
            // The click handler sets the category, resets scrolling, and rebuilds so every tab
            // label is recoloured.
            addRenderableWidget(Button.builder(
                    Component.literal((active ? "§b" : "§8") + tab),
                    b -> { category = tab; scrollOffset = 0; rebuildWidgets(); })
                .pos(166 + i * tabW, 34).size(tabW - 2, 18).build());
        }

        // Bottom bar
        int by = height - 40;
        // Checkout and Clear Cart sit 40 pixels above the bottom edge, below the cart summary line
        // drawn at height - 58.
        addRenderableWidget(Button.builder(Component.literal("§aCheckout"), b -> checkout())
            .pos(10, by).size(80, 20).build());
        // Clearing rebuilds the widgets, which rebuilds the whole screen so the cleared cart shows
        // at once.
        addRenderableWidget(Button.builder(Component.literal("§cClear Cart"), b -> {
                cart.clear();
                rebuildWidgets();
            }).pos(96, by).size(80, 20).build());
        // Passing null to McCompat.setScreen closes this screen.
        addRenderableWidget(Button.builder(Component.literal("Close"),
                b -> McCompat.setScreen(mc, null)).pos(width - 60, 5).size(50, 20).build());
    }

    // ── SDK helpers (null-safe) ──────────────────────────────────────────

    /** Cosmetics service (inventory/equip) when available. */
    private com.mivetix.core.cosmetics.CosmeticManager manager() {
        // Returns null while the bootstrap is absent. Every action checks for null and reports
        // "unavailable" instead of failing.
        MiveTixBootstrap b = MiveTixMod.getBootstrap();
        return b != null ? b.cosmetics() : null;
    }

    private String userId() {
        // Falls back to "local" when there is no bootstrap or player, or when the username is null
        // or "unknown". Ownership and equip calls are then keyed by that id.
        MiveTixBootstrap b = MiveTixMod.getBootstrap();
        if (b != null && b.player() != null) {
            String name = b.player().getUsername();
            if (name != null && !"unknown".equals(name)) return name;
        }
        return "local";
    }

    /** The configured catalog backing the marketplace. */
    private com.mivetix.core.cosmetics.CosmeticRegistry registry() {
        // Prefers the manager's registry, so the catalog and ownership refer to the same store.
        // The bootstrap's registry is used only when no manager exists.
        com.mivetix.core.cosmetics.CosmeticManager cm = manager();
        if (cm != null) return cm.getRegistry();
        MiveTixBootstrap b = MiveTixMod.getBootstrap();
        return b != null ? b.cosmeticRegistry() : null;
    }

    /** All catalog items sorted by name; seeds the demo items into an empty registry. */
    private List<com.mivetix.core.cosmetics.Cosmetic> catalog() {
        com.mivetix.core.cosmetics.CosmeticRegistry reg = registry();
        if (reg == null) return List.of();
        // Seeding changes the registry itself. Once it stores the rows its count is no longer
        // zero, so later calls skip this block.
        if (reg.count() == 0) {
            // Demo fallback so the screen is useful without a populated registry
            for (String[] row : DEMO_CATALOG) {
                // The row columns map in order to id, name, type, rarity and path. Both trailing
                // flags are false for every demo item.
                reg.register(new com.mivetix.core.cosmetics.Cosmetic(
                    row[0], row[1], row[2], row[3], row[4], false, false));
            }
        }
        // Copies into a new list so that sorting does not touch whatever listAll returned. This
        // runs on every call, including several times per frame from renderHero.
        java.util.List<com.mivetix.core.cosmetics.Cosmetic> items =
            new java.util.ArrayList<>(reg.listAll());
        // Sorts names without regard to case, so "Angel Wings" comes before "Classic Cape".
        items.sort(java.util.Comparator.comparing(
            com.mivetix.core.cosmetics.Cosmetic::name, String.CASE_INSENSITIVE_ORDER));
        return items;
    }

    /** Items matching the current tab + search query. */
    private List<com.mivetix.core.cosmetics.Cosmetic> filtered() {
        // Trims and lowercases the query with Locale.ROOT, so matching is case-insensitive and
        // does not depend on the default locale.
        String query = searchBox != null ? searchBox.getValue().trim().toLowerCase(java.util.Locale.ROOT) : "";
        java.util.List<com.mivetix.core.cosmetics.Cosmetic> result = new java.util.ArrayList<>();
        for (com.mivetix.core.cosmetics.Cosmetic item : catalog()) {
            // An item is kept only if its type fits the tab and, when the query is not blank, the
            // query appears in its name or id. For example, "fire" matches Fire Aura and Firework
            // Trail by name, and "hat_" matches both hats by id.
            if (!"All".equals(category) && !matchesCategory(item, category)) continue;
            if (!query.isEmpty()
                && !item.name().toLowerCase(java.util.Locale.ROOT).contains(query)
                && !item.id().toLowerCase(java.util.Locale.ROOT).contains(query)) continue;
            result.add(item);
        }
        return result;
    }

    private static boolean matchesCategory(com.mivetix.core.cosmetics.Cosmetic item, String tab) {
        // Matches on a lowercase prefix, so "Cape" and "Capes" both fit the Capes tab. A null type
        // becomes "" and fits only "All".
        String type = item.type() == null ? "" : item.type().toLowerCase(java.util.Locale.ROOT);
        return switch (tab) {
            case "Capes"  -> type.startsWith("cape");
            case "Wings"  -> type.startsWith("wing");
            case "Auras"  -> type.startsWith("aura");
            case "Trails" -> type.startsWith("trail");
            case "Hats"   -> type.startsWith("hat");
            case "Themes" -> type.startsWith("theme");
            // Covers "All" and any unrecognised label by accepting every item.
            default       -> true;
        };
    }

    /** Deterministic demo price derived from the item's rarity. */
    private static int priceOf(com.mivetix.core.cosmetics.Cosmetic item) {
        // Matches rarity ignoring case. A null or unknown rarity costs 200, which sits between
        // common and rare.
        return switch (item.rarity() == null ? "" : item.rarity().toLowerCase(java.util.Locale.ROOT)) {
            case "common"    -> 100;
            case "rare"      -> 300;
            case "epic"      -> 700;
            case "legendary" -> 1500;
            default          -> 200;
        };
    }

    /**
     * Returns opaque ARGB colours. The swatch in renderHero replaces the alpha byte with 0x40,
     * while the rarity text uses the colour as is.
     */
    private static int rarityColor(com.mivetix.core.cosmetics.Cosmetic item) {
        return switch (item.rarity() == null ? "" : item.rarity().toLowerCase(java.util.Locale.ROOT)) {
            case "common"    -> 0xFF9CA3AF;
            case "rare"      -> 0xFF3B82F6;
            case "epic"      -> 0xFFA78BFA;
            case "legendary" -> 0xFFF59E0B;
            default          -> 0xFFFFFFFF;
        };
    }

    /**
     * Treats an item as owned if the manager's inventory has its id or the item's own unlocked
     * flag is set. Without a manager, only the flag counts.
     */
    private boolean isOwned(com.mivetix.core.cosmetics.Cosmetic item) {
        com.mivetix.core.cosmetics.CosmeticManager cm = manager();
        if (cm == null) return item.unlocked();
        return cm.getInventory().hasCosmetic(item.id()) || item.unlocked();
    }

    /**
     * Scans the current user's equipped list by id. It is called once per drawn card each frame.
     */
    private boolean isEquipped(com.mivetix.core.cosmetics.Cosmetic item) {
        com.mivetix.core.cosmetics.CosmeticManager cm = manager();
        if (cm == null) return false;
        for (com.mivetix.core.cosmetics.Cosmetic equipped : cm.getEquippedCosmetics(userId())) {
            if (equipped.id().equals(item.id())) return true;
        }
        return false;
    }

    // ── Actions ──────────────────────────────────────────────────────────

    /** Local demo "purchase": grants the item via the cosmetic system. */
    private void buy(com.mivetix.core.cosmetics.Cosmetic item) {
        // Checks run in order: manager present, then not already owned, then the unlock attempt.
        // The first check that fails shows a notification and returns without touching state.
        com.mivetix.core.cosmetics.CosmeticManager cm = manager();
        if (cm == null) {
            com.mivetix.mod.feature.notification.NotificationManager.error("Marketplace offline · cosmetic system unavailable");
            return;
        }
        if (isOwned(item)) {
            com.mivetix.mod.feature.notification.NotificationManager.warning("You already own " + item.name());
            return;
        }
        // The price is only shown in the message; nothing is deducted anywhere.
        boolean unlocked = cm.unlockCosmetic(userId(), item.id());
        if (unlocked) {
            com.mivetix.mod.feature.notification.NotificationManager.success(
                "Unlocked " + item.name() + " locally (demo · " + priceOf(item)
                + " coins) · real purchases: shop.example");
        } else {
            com.mivetix.mod.feature.notification.NotificationManager.error("Couldn't unlock " + item.name());
        }
        // Rebuilds after both success and failure, so the OWNED badge and greyed buttons match the
        // new inventory.
        rebuildWidgets();
    }

    private void equip(com.mivetix.core.cosmetics.Cosmetic item) {
        com.mivetix.core.cosmetics.CosmeticManager cm = manager();
        if (cm == null) {
            com.mivetix.mod.feature.notification.NotificationManager.error("Cosmetic system unavailable");
            return;
        }
        // Equipping needs ownership as isOwned defines it, so an item whose unlocked flag is set
        // can be equipped without being bought.
        if (!isOwned(item)) {
            com.mivetix.mod.feature.notification.NotificationManager.warning("Buy " + item.name() + " before equipping it");
            return;
        }
        cm.equipCosmetic(userId(), item.id());
        com.mivetix.mod.feature.notification.NotificationManager.info("Equipped " + item.name());
        rebuildWidgets();
    }

    private void addToCart(com.mivetix.core.cosmetics.Cosmetic item) {
        // Owned items cannot be added. An item already in the cart that later becomes owned stays
        // there until checkout skips it.
        if (isOwned(item)) {
            com.mivetix.mod.feature.notification.NotificationManager.warning(item.name() + " is already owned");
            return;
        }
        // Set.add returns false when the id is already present, which turns a second click into a
        // removal.
        if (cart.add(item.id())) {
            com.mivetix.mod.feature.notification.NotificationManager.info("Added " + item.name() + " to cart");
        } else {
            cart.remove(item.id());
            com.mivetix.mod.feature.notification.NotificationManager.info("Removed " + item.name() + " from cart");
        }
        rebuildWidgets();
    }

    private void checkout() {
        com.mivetix.core.cosmetics.CosmeticManager cm = manager();
        if (cm == null) {
            com.mivetix.mod.feature.notification.NotificationManager.error("Marketplace offline");
            return;
        }
        if (cart.isEmpty()) {
            com.mivetix.mod.feature.notification.NotificationManager.warning("Cart is empty");
            return;
        }
        // Both counters grow only for unlocks that succeed, so the reported total leaves out
        // skipped and failed ids.
        int total = 0;
        int bought = 0;
        java.util.List<com.mivetix.core.cosmetics.Cosmetic> items =
            catalog();
        // Looks ids up in the full catalog, not the filtered list, so items hidden by the current
        // tab or search are still bought. Ids missing from the catalog, already owned or failing
        // to unlock are skipped without a message.
        for (String id : cart) {
            com.mivetix.core.cosmetics.Cosmetic item = items.stream()
                .filter(c -> c.id().equals(id)).findFirst().orElse(null);
            if (item != null && !isOwned(item) && cm.unlockCosmetic(userId(), id)) {
                total += priceOf(item);
                bought++;
            }
        }
        // The cart is emptied whatever the outcome, including when every id was skipped.
        cart.clear();
        if (bought > 0) {
            com.mivetix.mod.feature.notification.NotificationManager.success(
                "Demo checkout complete · " + bought + " item(s) · " + total
                + " coins (no payment) · real store: shop.example");
        } else {
            com.mivetix.mod.feature.notification.NotificationManager.warning("Nothing to purchase in cart");
        }
        rebuildWidgets();
    }

    // ── Input ────────────────────────────────────────────────────────────

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only the left mouse button acts; other buttons are ignored.
        if (button != 0) return;
        java.util.List<com.mivetix.core.cosmetics.Cosmetic> items =
            filtered();
        int cols  = cols();
        // Uses the same formula as renderHero. For a width of 400: 3 columns, cardW = 376 / 3 - 4
        // = 121, left = (400 - 3 * 125) / 2 = 12.
        int cardW = (width - 24) / cols - 4;
        int left  = (width - (cols * (cardW + 4))) / 2;

        for (int i = 0; i < items.size(); i++) {
            // Items before scrollOffset are skipped, and row and column come from the position
            // relative to the first visible item.
            int visibleIndex = i - scrollOffset;
            if (visibleIndex < 0) continue;
            int row = visibleIndex / cols;
            int col = visibleIndex % cols;
            int x = left + col * (cardW + 4);
            int y = GRID_TOP + row * CARD_H;
            // Hit-tests the whole card. Cards do not overlap, so at most one card matches a click.
            if (mouseY < y || mouseY >= y + CARD_H || mouseX < x || mouseX >= x + cardW) continue;

            com.mivetix.core.cosmetics.Cosmetic item = items.get(i);

            // Only the bottom 16 pixels of a card are clickable; a click higher on the card does
            // nothing.
            int zoneY = y + CARD_H - 16;
            int zoneW = cardW / 3;
            if (mouseY >= zoneY) {
                // Picks a third of the card from the horizontal offset. With cardW 121, zoneW is
                // 40, so an offset of 85 gives zone 2 (Cart). The last pixel, at offset 120, gives
                // zone 3, which also falls to Cart.
                int zone = (int) ((mouseX - x) / Math.max(1, zoneW));
                if      (zone <= 0) buy(item);
                else if (zone == 1) equip(item);
                else                addToCart(item);
                return;
            }
        }
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        // signum makes every wheel step move exactly one row, which is cols() items. A positive
        // amount (wheel up) moves back toward the start.
        scrollOffset -= (int) Math.signum(amount) * cols();
        int total = filtered().size();
        // For a height of 300 this gives (300 - 48 - 66) / 66 = 2 rows. With 13 items and 3
        // columns, maxOffset is 13 - 6 = 7, and the offset is clamped to 0..7.
        int visibleRows = Math.max(1, (height - 48 - GRID_TOP) / CARD_H);
        int maxOffset = Math.max(0, total - visibleRows * cols());
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
    }

    /**
     * Three columns when the screen is wider than 300, otherwise two. Both geometry blocks and
     * onScroll read this value.
     */
    private int cols() { return width > 300 ? 3 : 2; }

    // ── Render ───────────────────────────────────────────────────────────

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        var font = Minecraft.getInstance().font;

        // A dark 30-pixel header band sits behind the title and status lines, and the body colour
        // fills the rest of the screen.
        gui.fill(0, 0, width, 30, 0xFF0A0A0F);
        gui.fill(0, 30, width, height, 0xFF1A1A2E);

        DrawStringCompat.draw(gui, font, "§l§dMiveTix", 10, 6, 0xFF7C3AED);
        MiveTixBootstrap b = MiveTixMod.getBootstrap();
        // The status depends on the bootstrap's marketplace() and not on the cosmetic manager that
        // the actions use.
        String status = b != null && b.marketplace() != null
            ? "§aLocal demo catalog"
            : "§cCosmetic system unavailable";
        DrawStringCompat.draw(gui, font,
            "§7Marketplace · " + status + " §8· real store: shop.example", 10, 16, 0xFF6B7280);

        java.util.List<com.mivetix.core.cosmetics.Cosmetic> items =
            filtered();
        int cols  = cols();
        // Must match onPress exactly, or clicks would land on a different card from the one drawn.
        int cardW = (width - 24) / cols - 4;
        int left  = (width - (cols * (cardW + 4))) / 2;

        if (items.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§7No items match your filters",
                width / 2 - 60, GRID_TOP + 20, 0xFF6B7280);
        }

        for (int i = 0; i < items.size(); i++) {
            int visibleIndex = i - scrollOffset;
            if (visibleIndex < 0) continue;
            int row = visibleIndex / cols;
            int col = visibleIndex % cols;
            int x = left + col * (cardW + 4);
            int y = GRID_TOP + row * CARD_H;
            // Stops at the first row whose top is below height - 48. Later items have higher
            // indices and would start even lower.
            if (y > height - 48) break;
            com.mivetix.core.cosmetics.Cosmetic item = items.get(i);
            boolean owned  = isOwned(item);
            boolean hovered = mouseX >= x && mouseX < x + cardW
                           && mouseY >= y && mouseY < y + CARD_H;

            // The card body stops 18 pixels above the card bottom, leaving room for a 1-pixel
            // divider and the 16-pixel action row.
            gui.fill(x, y, x + cardW, y + CARD_H - 18,
                hovered ? 0xFF252545 : 0xFF1E1E35);
            gui.fill(x, y, x + cardW, y, 0xFF3A3A5A);
            gui.fill(x, y + CARD_H - 18, x + cardW, y + CARD_H - 17, 0xFF2A2A4A);

            // Rarity swatch + name
            gui.fill(x + 4, y + 5, x + 22, y + 23, 0x40000000 | (rarityColor(item) & 0xFFFFFF));
            // Allows about one character per 6 pixels of card width, so a 121-pixel card shows at
            // most 20 characters.
            DrawStringCompat.draw(gui, font, "§f" + truncate(item.name(), cardW / 6), x + 26, y + 5, 0xFFFFFFFF);
            DrawStringCompat.draw(gui, font, "§8" + item.type() + " · ", x + 4, y + 26, 0xFF6B7280);
            DrawStringCompat.draw(gui, font, item.rarity(), x + 46, y + 26, rarityColor(item));

            // Price
            DrawStringCompat.draw(gui, font, "§6" + priceOf(item) + " coins", x + 4, y + 38, 0xFFF59E0B);

            // OWNED badge / equipped marker
            if (owned) {
                // The green badge is pinned 3 pixels in from the card's right edge.
                gui.fill(x + cardW - 42, y + 4, x + cardW - 3, y + 15, 0xFF22C55E);
                DrawStringCompat.draw(gui, font, "§0OWNED", x + cardW - 40, y + 6, 0xFFFFFFFF);
            }
            if (isEquipped(item)) {
                DrawStringCompat.draw(gui, font, "§a✓ equipped", x + 4, y + 49, 0xFF22C55E);
            }

            // Action button row (Buy / Equip / Cart) as clickable segments
            int zoneY = y + CARD_H - 16;
            // The first two zones are cardW / 3 wide, and the third runs to the card edge and
            // takes the remainder. With 121 pixels that gives 40, 40 and 41, matching the zones in
            // onPress.
            int zoneW = cardW / 3;
            // Owned items grey out both Buy and Equip, although clicking Equip still works for
            // them.
            gui.fill(x, zoneY, x + zoneW, y + CARD_H, owned ? 0xFF374151 : 0xFF15803D);
            gui.fill(x + zoneW, zoneY, x + 2 * zoneW, y + CARD_H, owned ? 0xFF374151 : 0xFF5B21B6);
            // The Cart zone turns amber while the item's id is in the cart.
            gui.fill(x + 2 * zoneW, zoneY, x + cardW, y + CARD_H,
                cart.contains(item.id()) ? 0xFFB45309 : 0xFF252545);
            DrawStringCompat.draw(gui, font, "§fBuy",   x + zoneW / 2 - 8,  zoneY + 4, 0xFFFFFFFF);
            DrawStringCompat.draw(gui, font, "§fEquip", x + zoneW + zoneW / 2 - 11, zoneY + 4, 0xFFFFFFFF);
            // The label shows what a click will do: "Cart-" removes the item and "Cart+" adds it.
            DrawStringCompat.draw(gui, font, cart.contains(item.id()) ? "§fCart-" : "§fCart+",
                x + 2 * zoneW + zoneW / 2 - 13, zoneY + 4, 0xFFFFFFFF);
        }

        // Bottom cart bar state
        int total = 0;
        // Sums the prices of cart ids found in the catalog, stopping at the first match for each
        // id. Unknown ids add nothing, so this can differ from checkout's total when some cart
        // items are already owned.
        java.util.List<com.mivetix.core.cosmetics.Cosmetic> all = catalog();
        for (String id : cart) for (com.mivetix.core.cosmetics.Cosmetic c : all) {
            if (c.id().equals(id)) { total += priceOf(c); break; }
        }
        // A 1-pixel divider above the summary line, which is drawn at height - 58, just above the
        // bottom buttons.
        gui.fill(0, height - 62, width, height - 61, 0xFF2A2A4A);
        DrawStringCompat.draw(gui, font,
            "§7Cart: §f" + cart.size() + " item(s) · §6" + total + " coins"
            + "   §7Catalog: §f" + catalog().size() + "   §7Filter: §f" + category,
            10, height - 58, 0xFF9CA3AF);
        // The widgets come last, so the opaque panels above do not hide them.
        renderSuperHero(gui, mouseX, mouseY, delta);
    }

    /**
     * Null passes through unchanged. A longer string keeps max - 1 characters plus "…", so "Hero
     * Cape Ultra" with max 10 becomes "Hero Cape…". When max is 1 or less, one character is kept.
     */
    private static String truncate(String s, int max) {
        return s != null && s.length() > max ? s.substring(0, Math.max(1, max - 1)) + "…" : s;
    }
}
