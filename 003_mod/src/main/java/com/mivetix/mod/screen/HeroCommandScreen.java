/*
 * Lists the commands from the command bridge's registry, filters them by the search text, and runs
 * the chosen one, showing its outcome in a result panel. visibleCommands() rebuilds the list on
 * every render, key, click and scroll, so selectedRow and scrollRows are only indices into a list
 * that can change between calls, and each use bounds-checks or clamps them. Favorites live in a
 * lowercase list that is loaded once in the constructor and saved through FeatureRegistry after
 * every toggle. execute() is the single path that runs a command; it fills resultMessage and
 * resultSuccess for renderHero and records to history and the session timeline.
 */
package com.mivetix.mod.screen;

import com.mivetix.core.command.CommandRegistry;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.feature.command.CommandHistory;
import com.mivetix.mod.feature.command.CoreCommandBridge;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.modmenu.FuzzyMatch;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.session.SessionTimeline;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * HeroCommand command palette — lists every command from the shared
 * {@link com.mivetix.core.command.CommandRegistry}, filters them with
 * {@link FuzzyMatch}, marks favorites (persisted as a pipe-separated list
 * through {@link FeatureRegistry}), and auto-completes as you type
 * (Tab fills the longest common prefix).
 */
@Environment(EnvType.CLIENT)
public class HeroCommandScreen extends InputCompatScreen {
    /**
     * FeatureRegistry key holding the favorites as one string of lowercase names joined by "|".
     */
    private static final String KEY_FAVORITES = "cmd.favorites";

    /**
     * The list layout derives from these: at height 240 it shows (240 - 46 - 42 - 28) / 16 = 7
     * rows.
     */
    private static final int LIST_TOP = 46;
    private static final int ROW_H = 16;
    private static final int RESULT_H = 42;

    private final MiveTixBootstrap bootstrap;
    private EditBox searchBar;
    private String filter = "";
    /**
     * -1 means no row is selected; otherwise this is an index into the current visibleCommands()
     * result, which may since have shrunk.
     */
    private int selectedRow = -1;
    /**
     * First visible row; maxScrollRows is recomputed from the current list in selectRow, onScroll
     * and renderHero before each clamp.
     */
    private int scrollRows;
    private int maxScrollRows;

    /**
     * May carry formatting codes; when it is empty, renderHero shows a placeholder instead.
     */
    private String resultMessage = "";
    private boolean resultSuccess = true;

    /**
     * Holds lowercase names with no duplicates: loadFavorites skips repeats, and toggleFavorite
     * only adds a name after failing to remove it.
     */
    private final List<String> favorites = new ArrayList<>();
    private final CommandHistory history = CommandHistory.get();

    public HeroCommandScreen(MiveTixBootstrap bootstrap) {
        super(Component.literal("Command Palette"));
        this.bootstrap = bootstrap;
        // Loaded here so pinning and star icons are right on the first render.
        loadFavorites();
    }

    private CoreCommandBridge bridge() {
        // A null bootstrap yields a null bridge, which every caller reports as the framework being
        // unavailable or as an empty list.
        return bootstrap != null ? bootstrap.commandBridge() : null;
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        int cx = width / 2;
        // When init runs again, the existing box is kept and only moved, so text already typed
        // survives.
        if (searchBar == null) {
            searchBar = new EditBox(mc.font, cx - 130, 8, 260, 20, Component.literal("Search commands..."));
            searchBar.setMaxLength(128);
        } else {
            searchBar.setX(cx - 130);
            searchBar.setY(8);
        }
        // Each edit trims and lowercases the filter and jumps selection to row 0 and the view to
        // the top, even if the new list is empty.
        searchBar.setResponder(t -> {
            filter = t == null ? "" : t.trim().toLowerCase(Locale.ROOT);
            selectedRow = 0;
            scrollRows = 0;
        });
        addRenderableWidget(searchBar);
        setFocused(searchBar);
        searchBar.setFocused(true);

        int footerY = height - 24;
        addRenderableWidget(Button.builder(Component.literal("Run"), b -> runSelected())
                .pos(width / 2 - 70, footerY).size(64, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Clear History"), b -> {
            history.clear();
            history.save();
            resultMessage = "History cleared";
            resultSuccess = true;
        }).pos(width / 2 + 2, footerY).size(90, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> McCompat.setScreen(mc, null))
                .pos(width - 60, 5).size(50, 20).build());
        // Toggles the favorite of the selected row and does nothing when no row is validly
        // selected.
        addRenderableWidget(Button.builder(Component.literal("\u2605"), b -> {
            List<CommandEntry> commands = visibleCommands();
            if (selectedRow >= 0 && selectedRow < commands.size()) {
                toggleFavorite(commands.get(selectedRow).name());
            }
        }).pos(width - 116, 5).size(22, 20).build());
    }

    private record CommandEntry(String name, String description) {}

    /**
     * Builds entries fresh from the registry on each call, mapping a null description to "" so
     * fuzzy matching and truncate always get a string; with no bridge it returns an empty list.
     */
    private List<CommandEntry> visibleCommands() {
        CoreCommandBridge bridge = bridge();
        List<CommandEntry> entries = new ArrayList<>();
        if (bridge == null) return entries;
        for (CommandRegistry.CommandDefinition def : bridge.registry().getAll()) {
            entries.add(new CommandEntry(def.name(), def.description() != null ? def.description() : ""));
        }
        // With an empty filter the registry's own order is kept.
        if (!filter.isEmpty()) {
            entries = new ArrayList<>(FuzzyMatch.filter(filter, entries,
                    List.of((Function<CommandEntry, String>) CommandEntry::name,
                            (Function<CommandEntry, String>) CommandEntry::description)));
        }
        // Pinned favorites float to the top, then the rest keep their order.
        List<CommandEntry> pinned = new ArrayList<>();
        List<CommandEntry> rest = new ArrayList<>();
        // A stable partition: with [a, b, c] and c a favorite, the result is [c, a, b].
        for (CommandEntry entry : entries) {
            if (isFavorite(entry.name())) pinned.add(entry); else rest.add(entry);
        }
        pinned.addAll(rest);
        return pinned;
    }

    private boolean isFavorite(String name) {
        // The lowercase lookup makes favorite matching case-insensitive.
        return favorites.contains(name.toLowerCase(Locale.ROOT));
    }

    private void toggleFavorite(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        // remove() returns whether the key was present, so one call both tests and un-favorites;
        // the change is saved at once.
        if (favorites.remove(key)) {
            resultMessage = "Removed " + name + " from favorites";
        } else {
            favorites.add(key);
            resultMessage = "Added " + name + " to favorites";
        }
        resultSuccess = true;
        saveFavorites();
    }

    private void loadFavorites() {
        try {
            String raw = FeatureRegistry.getValue(KEY_FAVORITES, null);
            // Clearing before the early return leaves no favorites when nothing is stored.
            favorites.clear();
            if (raw == null || raw.isEmpty()) return;
            // split takes a regex, so the pipe is escaped; "Foo| foo ||bar" loads as [foo, bar],
            // dropping blanks and the repeat.
            for (String f : raw.split("\\|")) {
                String trimmed = f.trim().toLowerCase(Locale.ROOT);
                if (!trimmed.isEmpty() && !favorites.contains(trimmed)) favorites.add(trimmed);
            }
        } catch (Throwable ignored) {
            // Persistence is best-effort.
        }
    }

    private void saveFavorites() {
        try {
            FeatureRegistry.setValue(KEY_FAVORITES, String.join("|", favorites));
        } catch (Throwable ignored) {
            // best-effort
        }
    }

    /**
     * A valid selected row wins; otherwise the raw typed text is passed to the bridge, even if it
     * matches no listed command.
     */
    private void runSelected() {
        List<CommandEntry> commands = visibleCommands();
        if (selectedRow >= 0 && selectedRow < commands.size()) {
            execute(commands.get(selectedRow).name());
            return;
        }
        String typed = searchBar != null && searchBar.getValue() != null ? searchBar.getValue().trim() : "";
        if (!typed.isEmpty()) execute(typed);
    }

    private void execute(String commandName) {
        // Blank names are ignored without touching the result panel.
        if (commandName == null || commandName.isBlank()) {
            return;
        }
        CoreCommandBridge bridge = bridge();
        if (bridge == null) {
            resultMessage = "Command framework unavailable";
            resultSuccess = false;
            return;
        }
        CoreCommandBridge.CommandOutcome outcome = bridge.execute(commandName);
        resultSuccess = outcome.success();
        // The prefix code chosen here is what colours the message; resultSuccess separately sets
        // the panel's edge colour.
        resultMessage = outcome.success() ? "§a" + outcome.message() : "§c" + outcome.message();
        // History is recorded whether or not the command succeeded, and saved straight away.
        history.record(commandName);
        history.save();
        // Failed runs get a trailing ✗ in the timeline entry.
        SessionTimeline.get().record("command", "/hc " + commandName + (outcome.success() ? "" : " ✗"));
    }

    @Override
    protected boolean onKey(int keyCode, int scanCode, int modifiers) {
        // For key 256, a focused search bar only loses focus; the screen closes on a press when it
        // is not focused.
        if (keyCode == 256) {
            if (searchBar != null && searchBar.isFocused()) {
                searchBar.setFocused(false);
                return true;
            }
            McCompat.setScreen(minecraft, null);
            return true;
        }
        // Focus is read once here, so the later branches all act on the state before the key.
        boolean searchFocused = searchBar != null && searchBar.isFocused();
        if (keyCode == 258 && searchFocused) { // tab
            completeCommand();
            return true;
        }
        if (keyCode == 265) { // up — history when typing, selection when navigating the list
            if (searchFocused) {
                String entry = history.previous();
                // The box is re-focused after the history text is set so typing can continue; a
                // null history entry leaves the text alone.
                if (entry != null && searchBar != null) {
                    searchBar.setValue(entry);
                    searchBar.setFocused(true);
                }
                return true;
            }
            selectRow(selectedRow - 1);
            return true;
        }
        if (keyCode == 264) { // down
            if (searchFocused) {
                String entry = history.next();
                if (entry != null && searchBar != null) {
                    searchBar.setValue(entry);
                    searchBar.setFocused(true);
                }
                return true;
            }
            selectRow(selectedRow + 1);
            return true;
        }
        // Enter runs regardless of focus, going through the selected row first and the typed text
        // second.
        if (keyCode == 257) { // enter
            runSelected();
            return true;
        }
        // Any other key is reported as unhandled.
        return false;
    }

    /**
     * Clamps to the current list and scrolls the selection into view; with 10 commands and 7
     * visible rows, index 12 clamps to 9, and since 9 >= 0 + 7 the view moves to start at row 3.
     */
    private void selectRow(int index) {
        List<CommandEntry> commands = visibleCommands();
        if (commands.isEmpty()) {
            selectedRow = -1;
            return;
        }
        selectedRow = Math.max(0, Math.min(index, commands.size() - 1));
        // Scroll selection into view.
        int listHeight = Math.max(1, (height - LIST_TOP - RESULT_H - 28) / ROW_H);
        if (selectedRow < scrollRows) scrollRows = selectedRow;
        if (selectedRow >= scrollRows + listHeight) scrollRows = selectedRow - listHeight + 1;
        maxScrollRows = Math.max(0, commands.size() - listHeight);
        scrollRows = Math.max(0, Math.min(scrollRows, maxScrollRows));
    }

    /**
     * Fills the search box with the longest common prefix of every command matching
     * what's been typed so far, and reports the completion or match count.
     */
    private void completeCommand() {
        // Matches case-insensitively by prefix against the whole registry, not the fuzzy-filtered
        // list.
        if (searchBar == null) return;
        String typed = searchBar.getValue() == null ? "" : searchBar.getValue().trim();
        if (typed.isEmpty()) return;
        CoreCommandBridge bridge = bridge();
        if (bridge == null) return;

        List<String> candidates = new ArrayList<>();
        for (CommandRegistry.CommandDefinition def : bridge.registry().getAll()) {
            if (def.name().toLowerCase(Locale.ROOT).startsWith(typed.toLowerCase(Locale.ROOT))) {
                candidates.add(def.name());
            }
        }
        if (candidates.isEmpty()) {
            resultMessage = "§cNo command matches \"" + typed + "\"";
            resultSuccess = false;
            return;
        }
        // Folds commonPrefix over the candidates: typing "wa" with "warp" and "wardrobe" gives
        // "war".
        String common = candidates.get(0);
        for (String candidate : candidates) {
            common = commonPrefix(common, candidate);
        }
        searchBar.setValue(common);
        // The filter is also set here so the list narrows to the completed text.
        filter = common.toLowerCase(Locale.ROOT);
        // One candidate means the name was fully completed; several report the count alongside the
        // shared prefix.
        if (candidates.size() == 1) {
            resultMessage = "§aCompleted §f" + common;
        } else {
            resultMessage = "§7" + candidates.size() + " matches · common prefix §f" + common;
        }
        resultSuccess = true;
    }

    /**
     * Returns a prefix of a; characters compare case-sensitively, so "Warp" and "warp" give an
     * empty prefix.
     */
    private static String commonPrefix(String a, String b) {
        int max = Math.min(a.length(), b.length());
        int i = 0;
        while (i < max && a.charAt(i) == b.charAt(i)) i++;
        return a.substring(0, i);
    }

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only clicks inside the list band count; the lower limit matches the bottom of the
        // scissor area used in renderHero.
        if (mouseY < LIST_TOP || mouseY >= height - RESULT_H - 24) return;
        List<CommandEntry> commands = visibleCommands();
        // Maps the pixel row to a list index: mouseY 80 with scrollRows 2 gives (80 - 46) / 16 =
        // 2, plus 2, so row 4.
        int row = (int) ((mouseY - LIST_TOP) / ROW_H) + scrollRows;
        if (row < 0 || row >= commands.size()) return;
        selectedRow = row;
        CommandEntry entry = commands.get(row);
        // The star column is the rightmost 30 pixels; a left click there toggles the favorite
        // instead of running.
        int starX = width - 30;
        if (button == 0 && mouseX >= starX) {
            toggleFavorite(entry.name());
            return;
        }
        // A left click elsewhere on a row runs the command immediately, and a right click anywhere
        // on it toggles the favorite.
        if (button == 0) {
            execute(entry.name());
        } else if (button == 1) {
            toggleFavorite(entry.name());
        }
    }

    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        // A positive amount scrolls toward the top; the cast drops fractions, so an amount of 0.5
        // moves nothing.
        if (amount == 0.0) {
            return;
        }
        scrollRows = Math.max(0, scrollRows - (int) amount);
        List<CommandEntry> commands = visibleCommands();
        int listHeight = Math.max(1, (height - LIST_TOP - RESULT_H - 28) / ROW_H);
        maxScrollRows = Math.max(0, commands.size() - listHeight);
        scrollRows = Math.min(scrollRows, maxScrollRows);
    }

    @Override
    public void renderHero(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // The base screen renders first; the fills below then paint over it.
        renderSuperHero(g, mouseX, mouseY, delta);

        // Header bar.
        g.fill(0, 0, width, 34, 0xFF0A0A0F);
        g.fill(0, 34, width, height, 0xFF1A1A2E);
        DrawStringCompat.draw(g, font, "§l§dCommand Palette", 10, 6, 0xFF7C3AED);
        CoreCommandBridge bridge = bridge();
        // The header count comes from the whole registry, not the filtered list.
        int commandCount = bridge != null ? bridge.registry().getCommandCount() : 0;
        DrawStringCompat.draw(g, font, "§7" + commandCount + " commands · /hc <name> · §8Tab completes · Up/Down history · Enter runs",
                10, 18, 0xFF6B7280);

        List<CommandEntry> commands = visibleCommands();
        int listHeight = Math.max(1, (height - LIST_TOP - RESULT_H - 28) / ROW_H);
        // Re-clamping each frame keeps the view valid after filtering shrinks the list.
        maxScrollRows = Math.max(0, commands.size() - listHeight);
        scrollRows = Math.max(0, Math.min(scrollRows, maxScrollRows));

        // The scissor clips rows and long text to the list band.
        g.enableScissor(6, LIST_TOP - 2, width - 6, height - RESULT_H - 24);
        // Draws at most listHeight rows, starting at scrollRows.
        for (int i = 0; i < listHeight && i + scrollRows < commands.size(); i++) {
            CommandEntry entry = commands.get(i + scrollRows);
            int y = LIST_TOP + i * ROW_H;
            boolean selected = i + scrollRows == selectedRow;
            boolean hover = mouseX >= 6 && mouseX < width - 6 && mouseY >= y && mouseY < y + ROW_H;
            g.fill(6, y, width - 6, y + ROW_H - 1, selected ? 0xFF252545 : (hover ? 0xFF1E1E35 : 0xFF16162A));
            if (selected) g.fill(6, y, 8, y + ROW_H - 1, 0xFF7C3AED);
            DrawStringCompat.draw(g, font, "§f/hc " + entry.name(), 12, y + 3, 0xFFFFFFFF);
            // The description starts 8 pixels after the command text and is cut to leave 40 pixels
            // on the right for the star.
            int descX = 12 + font.width("/hc " + entry.name()) + 8;
            DrawStringCompat.draw(g, font,
                    "§8" + truncate(entry.description(), width - descX - 40), descX, y + 3, 0xFF6B7280);
            DrawStringCompat.draw(g, font, isFavorite(entry.name()) ? "§6★" : "§8☆", width - 26, y + 3, 0xFFFFFFFF);
        }
        g.disableScissor();

        if (commands.isEmpty()) {
            // The empty-list message says whether the filter found nothing, no commands are
            // registered, or there is no bridge.
            String msg = filter.isEmpty() ? (bridge == null ? "Command framework unavailable" : "No commands registered")
                    : "No commands match \"" + filter + "\"";
            DrawStringCompat.draw(g, font, "§7" + msg, 12, LIST_TOP + 6, 0xFF6B7280);
        }

        // Result area — wrapped to at most 2 lines.
        int resultY = height - RESULT_H - 20;
        g.fill(6, resultY, width - 6, height - 26, 0xFF0A0A0F);
        // The top edge of the result panel shows the outcome of the last action.
        g.fill(6, resultY, width - 6, resultY + 1, resultSuccess ? 0xFF15803D : 0xFFEF4444);
        DrawStringCompat.draw(g, font, "§7Result:", 12, resultY + 4, 0xFF6B7280);
        int lineY = resultY + 14;
        if (!resultMessage.isEmpty()) {
            for (String line : wrap(resultMessage, width - 30)) {
                // Stops before a line would fall below height - 32, even if wrap returned more.
                if (lineY > height - 32) break;
                DrawStringCompat.draw(g, font, line, 12, lineY, 0xFF9CA3AF);
                lineY += ROW_H - 6;
            }
        } else {
            DrawStringCompat.draw(g, font, "§8Execute a command to see its output here", 12, lineY, 0xFF6B7280);
        }

        // Shown only when the list overflows; scrollRows 3 with 7 visible of 10 reads "4-10 of
        // 10".
        if (commands.size() > listHeight) {
            String scrollInfo = (scrollRows + 1) + "-" + Math.min(commands.size(), scrollRows + listHeight) + " of " + commands.size();
            DrawStringCompat.draw(g, font, "§8" + scrollInfo,
                    width - font.width(scrollInfo) - 10, resultY + 4, 0xFF6B7280);
        }
    }

    /**
     * Width is measured with the string as given, formatting codes included.
     */
    private String truncate(String text, int maxWidth) {
        if (text == null) return "";
        if (font.width(text) <= maxWidth) return text;
        String result = text;
        // Drops one character at a time until the text plus "..." fits; if even "..." is too wide,
        // the result is just "...".
        while (!result.isEmpty() && font.width(result + "...") > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + "...";
    }

    /**
     * Greedily packs space-separated words into at most two lines, and each line is passed through
     * truncate so a single long word still fits.
     */
    private List<String> wrap(String text, int maxWidth) {
        ArrayList<String> lines = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (String word : text.split(" ")) {
            // Repeated spaces produce empty pieces, which are skipped.
            if (word.isEmpty()) continue;
            if (current.length() == 0) {
                current.append(word);
            } else if (font.width(current + " " + word) <= maxWidth) {
                current.append(' ').append(word);
            } else {
                lines.add(truncate(current.toString(), maxWidth));
                current = new StringBuilder(word);
            }
            // Once two lines are full, the word in progress and all later words are dropped.
            if (lines.size() >= 2) break;
        }
        // The last partial line is only added when fewer than two lines exist.
        if (lines.size() < 2 && current.length() > 0) lines.add(truncate(current.toString(), maxWidth));
        return lines;
    }
}
