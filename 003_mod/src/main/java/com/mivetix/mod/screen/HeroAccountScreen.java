/*
 * Shows an account screen where the player signs in or out, starts a cloud settings upload and
 * browses a scrollable cosmetic list whose rows equip or unequip owned items. Each request goes
 * through an AccountService future whose completion is passed to runOnClient, which clears
 * busyMessage, updates rows and calls rebuild so that init re-creates the widgets for the current
 * login state. busyMessage, busySinceMs and loadError are volatile because the completions write
 * them and the render pass reads them; the render pass also clears a busy message that is older
 * than the timeout. Rendering writes listTopY, and rowAt and visibleRows read it, so hit testing
 * follows the layout of the last drawn frame.
 */
package com.mivetix.mod.screen;

import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.json.Json;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.session.SessionTimeline;
import com.mivetix.mod.web.AccountService;
import com.mivetix.mod.web.CloudSyncService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Account center: sign in/out, sync status and a scrollable cosmetic list.
 * Row clicks equip/unequip owned cosmetics.
 */
@Environment(EnvType.CLIENT)
public class HeroAccountScreen extends InputCompatScreen {
    /**
     * Pixel height of one list row, used both to draw rows and to turn a mouse Y offset into a row
     * index.
     */
    private static final int ROW_HEIGHT = 16;
    /**
     * Used only until the first frame, because renderHero recomputes listTopY as at least 110
     * (header at y 98 or lower, plus 12).
     */
    private static final int LIST_TOP = 108;
    /** After this long a pending request is treated as timed out. */
    private static final long BUSY_TIMEOUT_MS = 40_000L;

    /**
     * Snapshot of one list entry built by rebuildRows; equipped can only be true when owned is
     * true, because catalog rows require an owned match and owned-only rows are always owned.
     */
    private record CosmeticRow(String id, String name, String type, String rarity, boolean owned, boolean equipped) {}

    /**
     * Assigned only when init runs while signed out; it can keep an old instance after sign-in,
     * and login() null-checks both fields.
     */
    private EditBox loginEdit;
    private EditBox passwordEdit;
    /**
     * Replaced only on the client thread, by rebuildRows or logout; render and the input callbacks
     * read it.
     */
    private final List<CosmeticRow> rows = new ArrayList<>();
    /**
     * Index of the first visible row, kept within 0 to rows.size() minus visibleRows().
     */
    private int scrollRow;
    private int listTopY = LIST_TOP;
    private volatile String busyMessage = "";
    private volatile long busySinceMs;
    private volatile String loadError = "";

    public HeroAccountScreen() {
        super(Component.literal("Hero Studios Account"));
        // The catch-all keeps a timeline failure from stopping the screen from opening.
        try { SessionTimeline.get().record("ui", "Account screen opened"); } catch (Throwable ignored) {}
        AccountService.get().track("screen_opened", "account");
        // Loading starts before init; its results arrive later through runOnClient, which calls
        // rebuild.
        refreshData();
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        AccountService account = AccountService.get();
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> McCompat.setScreen(mc, null))
                .pos(width - 60, 5).size(50, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Dashboard"), b -> McCompat.setScreen(mc, new HeroDashboardScreen()))
                .pos(10, height - 28).size(70, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Refresh"), b -> refreshData())
                .pos(86, height - 28).size(60, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Sync now"), b -> syncNow())
                .pos(152, height - 28).size(66, 20).build());

        // The widget set depends on the login state at the moment init runs, which is why login
        // and logout call rebuild afterwards.
        if (account.isLoggedIn()) {
            addRenderableWidget(Button.builder(Component.literal("Sign out"), b -> logout())
                    .pos(width - 70, height - 28).size(60, 20).build());
        } else {
            // cx centres the 200-px fields; the sign-in button sits 4 px to their right at y 55,
            // between the fields at y 44 and 68.
            int cx = width / 2 - 100;
            loginEdit = new EditBox(mc.font, cx, 44, 200, 18, Component.literal("Email or username"));
            loginEdit.setMaxLength(64);
            loginEdit.setHint(Component.literal("Email or username"));
            addRenderableWidget(loginEdit);
            passwordEdit = new EditBox(mc.font, cx, 68, 200, 18, Component.literal("Password"));
            passwordEdit.setMaxLength(128);
            passwordEdit.setHint(Component.literal("Password"));
            addRenderableWidget(passwordEdit);
            addRenderableWidget(Button.builder(Component.literal("Sign in"), b -> login())
                    .pos(cx + 204, 55).size(60, 22).build());
        }
    }

    private void login() {
        // The identifier is trimmed but the password is not, so leading or trailing spaces in a
        // password are sent as typed.
        String identifier = loginEdit != null ? loginEdit.getValue().trim() : "";
        String password = passwordEdit != null ? passwordEdit.getValue() : "";
        if (identifier.isEmpty() || password.isEmpty()) {
            NotificationManager.warning("Enter your email/username and password");
            return;
        }
        setBusy("Signing in...");
        // Cleared before the reply arrives, so after a failed sign-in the password has to be typed
        // again.
        if (passwordEdit != null) passwordEdit.setValue(""); // clear secret from the widget
        // whenComplete runs on both success and failure; a null result, as happens when the future
        // fails, is reported as a network error.
        AccountService.get().login(identifier, password).whenComplete((res, err) -> runOnClient(() -> {
            busyMessage = "";
            boolean ok = res != null && res.ok();
            if (ok) {
                NotificationManager.success("Signed in as " + AccountService.get().username());
                // rebuild switches to the signed-in widgets at once, and the refresh chain calls
                // rebuild again when its data arrives.
                refreshData();
                rebuild();
            } else {
                NotificationManager.warning("Sign in failed: " + (res != null ? res.errorMessage() : "network error"));
            }
        }));
    }

    private void logout() {
        setBusy("Signing out...");
        // The error argument is ignored, so the rows are always cleared and the screen always
        // returns to its signed-out layout.
        AccountService.get().logout().whenComplete((v, err) -> runOnClient(() -> {
            busyMessage = "";
            rows.clear();
            scrollRow = 0;
            NotificationManager.info("Signed out — Hero Client keeps working offline");
            rebuild();
        }));
    }

    private void syncNow() {
        if (!AccountService.get().isLoggedIn()) {
            NotificationManager.warning("Sign in to use cloud sync");
            return;
        }
        // Nothing waits for this upload; the notice appears at once, and progress shows through
        // CloudSyncService.lastStatus in the render pass.
        CloudSyncService.get().pushNow("manual");
        NotificationManager.info("Uploading settings to the cloud...");
    }

    /**
     * Refresh chain: every stage is driven by a whenComplete so a failed stage
     * still leads to the next one and to the final UI repaint. The catch block
     * is a last-resort net so an unexpected exception cannot strand the screen.
     */
    private void refreshData() {
        AccountService account = AccountService.get();
        // Errors are reset first so that lastFetchError at the end of the chain describes only
        // this run.
        account.clearFetchError();
        loadError = "";
        if (account.isLoggedIn()) {
            setBusy("Loading account...");
            // The stages run in the order me, owned, catalog, and each starts only after the one
            // before it has completed.
            account.refreshMe().whenComplete((res, err) -> {
                try {
                    account.refreshOwned()
                            .whenComplete((owned, e2) -> account.refreshCatalog()
                                    .whenComplete((catalog, e3) -> runOnClient(() -> {
                                        busyMessage = "";
                                        loadError = account.lastFetchError();
                                        rebuildRows(owned, catalog);
                                        rebuild();
                                    })));
                } catch (Throwable t) {
                    // Clearing busyMessage here stops the spinner right away instead of waiting
                    // for the render watchdog.
                    runOnClient(() -> { busyMessage = ""; loadError = "Account refresh failed — press Refresh to retry"; });
                }
            });
        } else {
            // The signed-out path loads only the catalog, and an empty owned list makes every row
            // show as locked.
            setBusy("Loading catalog...");
            account.refreshCatalog().whenComplete((catalog, e3) -> runOnClient(() -> {
                busyMessage = "";
                loadError = account.lastFetchError();
                rebuildRows(List.of(), catalog);
                rebuild();
            }));
        }
    }

    /** Set the spinner + stamp its start time (watchdog input). */
    private void setBusy(String message) {
        busyMessage = message;
        busySinceMs = System.currentTimeMillis();
    }

    private void rebuildRows(List<Map<String, Object>> owned, List<Map<String, Object>> catalog) {
        rows.clear();
        HashMap<String, Map<String, Object>> ownedById = new HashMap<>();
        // If two owned entries share an id, the later one replaces the earlier one.
        for (Map<String, Object> item : owned) ownedById.put(Json.getString(item, "id", ""), item);
        HashSet<String> seen = new HashSet<>();
        for (Map<String, Object> item : catalog) {
            String id = Json.getString(item, "id", "");
            // seen.add returns false for a repeated id, so the first catalog entry with an id wins
            // and blank ids are skipped.
            if (id.isBlank() || !seen.add(id)) continue;
            Map<String, Object> ownedItem = ownedById.get(id);
            // A missing name falls back to the id.
            rows.add(new CosmeticRow(id, Json.getString(item, "name", id),
                    Json.getString(item, "type", ""), Json.getString(item, "rarity", ""),
                    ownedItem != null, ownedItem != null && Json.getBoolean(ownedItem, "equipped", false)));
        }
        // Owned items absent from the catalog response still show up.
        for (Map.Entry<String, Map<String, Object>> entry : ownedById.entrySet()) {
            // This loop follows HashMap iteration order, not response order, for owned-only rows.
            if (seen.contains(entry.getKey())) continue;
            Map<String, Object> item = entry.getValue();
            rows.add(new CosmeticRow(entry.getKey(), Json.getString(item, "name", entry.getKey()),
                    Json.getString(item, "type", ""), Json.getString(item, "rarity", ""),
                    true, Json.getBoolean(item, "equipped", false)));
        }
        // Pulls the scroll position back after the list shrinks; for example, with 6 visible rows,
        // scrollRow 20 and 12 rows left, scrollRow becomes 6.
        if (scrollRow > Math.max(0, rows.size() - visibleRows())) scrollRow = Math.max(0, rows.size() - visibleRows());
    }

    private void rebuild() {
        // init creates new EditBox instances, so any typed text is lost on every rebuild.
        clearWidgets();
        init();
    }

    private int visibleRows() {
        // Reserves 34 px at the bottom for the button bar and shows at least one row; for example,
        // height 240 and listTopY 110 give (240-110-34)/16 = 6.
        return Math.max(1, (height - listTopY - 34) / ROW_HEIGHT);
    }

    // --- Input callbacks from InputCompatScreen ---
    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only the primary button (0) toggles cosmetics.
        if (button != 0) return;
        int row = rowAt(mouseX, mouseY);
        // rowAt can return an index past the end when there are fewer rows than visible slots, so
        // the bound is checked here.
        if (row >= 0 && row < rows.size()) toggleCosmetic(rows.get(row));
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        int max = Math.max(0, rows.size() - visibleRows());
        // Moves one row per scroll event whatever the magnitude, and a positive amount scrolls up;
        // for example, scrollRow 3 with amount -2.5 becomes 4, then is clamped.
        scrollRow = Math.max(0, Math.min(max, scrollRow - (int) Math.signum(amount)));
    }

    private int rowAt(double mouseX, double mouseY) {
        // The 12-px side margins match the horizontal extent of the hover highlight.
        if (mouseX < 12 || mouseX > width - 12) return -1;
        // The cast truncates toward zero, so a point up to 15 px above the list still yields 0;
        // for example, listTopY 110 and mouseY 105 give 0. The explicit mouseY check on the next
        // line rejects it. mouseY 150 gives 2.
        int index = (int) ((mouseY - listTopY) / ROW_HEIGHT);
        if (mouseY < listTopY || index < 0 || index >= visibleRows()) return -1;
        return scrollRow + index;
    }

    /** Toggle a cosmetic; the completion is handled back on the client thread. */
    private void toggleCosmetic(CosmeticRow row) {
        AccountService account = AccountService.get();
        if (!account.isLoggedIn()) {
            NotificationManager.warning("Sign in to equip cosmetics");
            return;
        }
        if (!row.owned()) {
            NotificationManager.info("Not owned yet — purchase it on the Hero Studios website");
            return;
        }
        // This sets the same two fields as setBusy, so the watchdog also covers equip requests.
        busyMessage = (row.equipped() ? "Unequipping " : "Equipping ") + row.name() + "...";
        busySinceMs = System.currentTimeMillis();
        // The direction is chosen from the row snapshot taken at click time, not from fresh server
        // state.
        CompletableFuture<Boolean> future = row.equipped()
                ? account.unequip(row.id()) : account.equip(row.id());
        future.whenComplete((ok, err) -> runOnClient(() -> {
            busyMessage = "";
            if (Boolean.TRUE.equals(ok)) {
                // Uses the pre-toggle flag, so a row that was equipped reports "unequipped".
                NotificationManager.success(row.name() + (row.equipped() ? " unequipped" : " equipped"));
                refreshData();   // already bounced onto the game thread
            } else {
                NotificationManager.warning("Could not update " + row.name()
                        + ": " + account.lastStatus());
            }
        }));
    }

    /** Runs the action on the client thread, or inline when no client instance exists. */
    private static void runOnClient(Runnable action) {
        Minecraft mc = Minecraft.getInstance();
        // execute queues the action for the client thread instead of running it on the future's
        // completing thread.
        if (mc != null) mc.execute(action); else action.run();
    }

    @Override
    public void renderHero(GuiGraphics gui, int mouseX, int mouseY, float delta) {
        renderSuperHero(gui, mouseX, mouseY, delta);
        Font font = Minecraft.getInstance().font;
        AccountService account = AccountService.get();

        // Watchdog (render thread): the spinner must never stick forever.
        if (!busyMessage.isEmpty() && System.currentTimeMillis() - busySinceMs > BUSY_TIMEOUT_MS) {
            busyMessage = "";
            loadError = "Request timed out — press Refresh to retry";
        }

        gui.fill(0, 0, width, 32, 0xFF0A0A0F);
        gui.fill(0, 32, width, height, 0xFF1A1A2E);

        DrawStringCompat.draw(gui, font, "§l§dHero Studios Account", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, "§7" + statusLine(account), 10, 17, 0xFF6B7280);

        // y advances by 40 when signed in (12 + 14 + 14) and by 30 when signed out, leaving room
        // for the edit boxes drawn at 44 and 68.
        int y = 38;
        if (account.isLoggedIn()) {
            DrawStringCompat.draw(gui, font, "§aSigned in as §f" + account.username(), 12, y, 0xFFFFFFFF);
            y += 12;
            DrawStringCompat.draw(gui, font, "§7Hero ID: §8" + account.heroId(), 12, y, 0xFF6B7280);
            y += 14;
            DrawStringCompat.draw(gui, font, "§7Cloud sync: §f" + (account.auth().autoSync() ? "on" : "off")
                    + " §8· §7" + CloudSyncService.get().lastStatus(), 12, y, 0xFF9CA3AF);
            y += 14;
        } else {
            DrawStringCompat.draw(gui, font, "§7Not signed in §8· sign in to sync settings and cosmetics across devices", 12, y, 0xFF9CA3AF);
            y += 30;
        }

        // A busy message takes precedence, so at most one of busy or error is shown.
        if (!busyMessage.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§e" + busyMessage, 12, y, 0xFFFBBF24);
            y += 12;
        } else if (!loadError.isEmpty()) {
            // Strings longer than 110 characters are cut to 109 plus an ellipsis, which keeps the
            // result at 110 characters.
            String err = loadError.length() > 110 ? loadError.substring(0, 109) + "…" : loadError;
            DrawStringCompat.draw(gui, font, "§c" + err, 12, y, 0xFFEF4444);
            y += 12;
        }

        // Keeps the header at y 98 or lower; for example, signed in and busy gives 38 + 40 + 12 +
        // 4 = 94, which becomes 98, so listTopY is 110.
        y = Math.max(y + 4, 98);
        DrawStringCompat.draw(gui, font, "§6Cosmetics §8· click a row to equip/unequip", 12, y, 0xFFFFFFFF);
        // Written on every frame so that rowAt and visibleRows, including those in input handlers,
        // use the current layout.
        listTopY = y + 12;
        int listTop = listTopY;
        // The same formula as visibleRows, computed from the freshly set top.
        int rowsShown = Math.max(1, (height - listTop - 34) / ROW_HEIGHT);
        if (rows.isEmpty()) {
            String empty = account.isLoggedIn() ? "No cosmetics loaded yet — press Refresh" : "Sign in to see your cosmetics";
            DrawStringCompat.draw(gui, font, "§8" + empty, 16, listTop + 2, 0xFF6B7280);
        }
        // Computed after listTopY is updated, so the hover highlight matches this frame's rows.
        int hovered = rowAt(mouseX, mouseY);
        for (int i = 0; i < rowsShown; i++) {
            int index = scrollRow + i;
            if (index >= rows.size()) break;
            CosmeticRow row = rows.get(index);
            int ry = listTop + i * ROW_HEIGHT;
            if (scrollRow + i == hovered) gui.fill(12, ry - 1, width - 12, ry + ROW_HEIGHT - 2, 0xFF252545);
            String rarityColor = rarityColor(row.rarity());
            // The equipped marker wins over owned, and owned wins over locked.
            String marker = row.equipped() ? "§a[Equipped] " : (row.owned() ? "§7[Owned] " : "§8[Locked] ");
            String line = rarityColor + row.name() + " §8· " + row.type() + " §8· " + rarityColor + row.rarity()
                    + " " + marker;
            DrawStringCompat.draw(gui, font, line, 16, ry, 0xFF9CA3AF);
        }

        if (rows.size() > rowsShown) {
            // For example, 20 rows, 6 shown and scrollRow 3 give "Scroll · 4-9/20".
            String hint = "Scroll · " + (scrollRow + 1) + "-" + Math.min(rows.size(), scrollRow + rowsShown) + "/" + rows.size();
            DrawStringCompat.draw(gui, font, "§8" + hint, width - 12 - font.width(hint), listTop - 10, 0xFF6B7280);
        }
    }

    private String statusLine(AccountService account) {
        // The busy message replaces the connection status while a request is pending.
        if (!busyMessage.isEmpty()) return busyMessage;
        if (account.isLoggedIn()) return "Connected to herostudios · " + account.lastStatus();
        return "Not signed in · offline mode";
    }

    private static String rarityColor(String rarity) {
        // Null is treated as an empty string and the match ignores case; any unlisted rarity,
        // including empty, gets the default prefix.
        return switch (rarity == null ? "" : rarity.toLowerCase()) {
            case "common" -> "§7";
            case "rare" -> "§9";
            case "epic" -> "§5";
            case "legendary" -> "§6";
            case "mythic" -> "§c";
            default -> "§a";
        };
    }
}
