package com.mivetix.mod.feature.command;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Command history with up/down recall.
 *
 * <p>A small, in-memory list of recently executed commands plus a navigation
 * cursor supporting the conventional shell bindings:
 *
 * <ul>
 *   <li>{@code UP} - {@link #previous()} - step back to an older command; and</li>
 *   <li>{@code DOWN} - {@link #next()} - step forward toward the most recent,
 *       and finally back to a blank line.</li>
 * </ul>
 *
 * <p>Entries are returned most-recent-first for display and can be persisted to
 * the mod-menu {@link FeatureRegistry} under {@value #KEY} so the history
 * survives a client restart. All access is synchronized.
 */
public final class CommandHistory {

    private static final Logger log = LoggerFactory.getLogger(CommandHistory.class);

    /** Maximum number of distinct commands retained. */
    private static final int MAX_ENTRIES = 50;

    /** Preferences key the history is persisted under. */
    private static final String KEY = "cmd.history";

    /**
     * A command containing "|" is split into several entries when the history is reloaded.
     */
    private static final String SEPARATOR = "|";

    private static volatile CommandHistory instance;

    /** Ordered oldest-first; index 0 is the oldest entry. */
    private final List<String> entries = new ArrayList<>();

    /**
     * Navigation cursor while browsing. {@code -1} means "not browsing" (a
     * fresh, blank command line); otherwise the offset of the entry currently
     * shown, counted back from the newest.
     */
    private int cursor = -1;

    /** @return the single shared instance, loading any persisted history. */
    public static CommandHistory get() {
        CommandHistory local = instance;
        if (local == null) {
            synchronized (CommandHistory.class) {
                local = instance;
                if (local == null) {
                    instance = local = new CommandHistory();
                    local.load();
                }
            }
        }
        return local;
    }

    /**
     * Records an executed command. Null and blank commands are ignored, and a
     * re-run of an existing command makes it the most recent rather than
     * duplicating it. Resets any in-progress browse cursor.
     */
    public synchronized void record(String command) {
        if (command == null) {
            return;
        }
        String trimmed = command.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        // De-duplicate: remove an earlier identical entry so it floats to "most recent".
        entries.remove(trimmed);
        entries.add(trimmed);
        // Trim to the cap, dropping the oldest.
        while (entries.size() > MAX_ENTRIES) {
            // Index 0 is the oldest entry, so trimming drops from the old end. Anything beyond 50
            // loses its oldest commands first.
            entries.remove(0);
        }
        // A new command ends any browse, so the next UP starts again from the newest entry.
        cursor = -1;
    }

    /** @return the recorded commands, most recent first. */
    public synchronized List<String> entries() {
        List<String> out = new ArrayList<>(entries);
        // The copy is reversed, so callers get the newest entry first and cannot change the
        // internal order.
        Collections.reverse(out);
        return out;
    }

    /** @return the raw oldest-first list. */
    public synchronized List<String> ordered() {
        return List.copyOf(entries);
    }

    /**
     * Steps one command toward older history (bound to {@code UP}).
     *
     * @return the previous command, or {@code null} if history is empty
     */
    public synchronized String previous() {
        if (entries.isEmpty()) {
            return null;
        }
        // The cursor stops at the oldest entry. With history [a, b, c], UP gives c, b, a, then a
        // again.
        int next = cursor + 1;
        if (next < entries.size()) {
            cursor = next;
        }
        // Index from the end: cursor 0 == most recent.
        return entries.get(entries.size() - 1 - cursor);
    }

    /**
     * Steps one command back toward the most recent (bound to {@code DOWN}).
     *
     * @return the next (newer) command, the empty string once past the newest
     *         (a blank line), or {@code null} if history is empty or not browsing
     */
    public synchronized String next() {
        if (entries.isEmpty() || cursor < 0) {
            return null;
        }
        // DOWN from cursor 0 returns "" for a blank line and ends browsing. A further DOWN then
        // returns null.
        cursor--;
        if (cursor < 0) {
            cursor = -1;
            return "";
        }
        return entries.get(entries.size() - 1 - cursor);
    }

    /** Resets browsing so the next {@code UP} recalls the most recent command. */
    public synchronized void resetCursor() {
        cursor = -1;
    }

    /** @return the number of recorded commands. */
    public synchronized int size() {
        return entries.size();
    }

    /** Clears the history and any browse cursor. */
    public synchronized void clear() {
        entries.clear();
        cursor = -1;
    }

    /** Loads previously persisted history from the mod-menu settings store. */
    public synchronized void load() {
        try {
            // This is read before clear(), so if the read throws, the in-memory history is left
            // untouched.
            String raw = FeatureRegistry.getValue(KEY, null);
            entries.clear();
            if (raw != null && !raw.isEmpty()) {
                for (String cmd : raw.split(Pattern.quote(SEPARATOR))) {
                    String trimmed = cmd.trim();
                    // Stored text is oldest-first, the same order save() writes. Duplicates in the
                    // stored text are not removed, and only the first 50 pieces are kept.
                    if (!trimmed.isEmpty() && entries.size() < MAX_ENTRIES) {
                        entries.add(trimmed);
                    }
                }
            }
            cursor = -1;
        } catch (Throwable t) {
            log.warn("Failed to load command history: {}", t.toString());
        }
    }

    /** Persists the current history to the mod-menu settings store. */
    public synchronized void save() {
        try {
            // Writes oldest-first with "|" between entries, which is the order and separator that
            // load() expects.
            FeatureRegistry.setValue(KEY, String.join(SEPARATOR, entries));
        } catch (Throwable t) {
            log.warn("Failed to persist command history: {}", t.toString());
        }
    }
}
