/*
 * Finds every key shared by two or more actions by grouping a bindings map into key code to
 * actions. Each action on a shared key then gets the sorted list of the others, and partnerLabel
 * turns such a list into short UI text.
 */
package com.mivetix.mod.keybind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * All duplicate-key conflicts of a bindings map at once: which actions share a key and with
 * whom. The per-key form is {@link KeybindManager#findConflictsIn(Map, int)}.
 */
public final class ConflictSummary {

    private ConflictSummary() {}

    /**
     * @param conflictedActions number of actions that share their key with at least one other
     * @param partners          for each conflicted action, the other actions on its key (sorted)
     */
    public record Summary(int conflictedActions, Map<String, List<String>> partners) {
        public boolean isConflicted(String action) {
            return partners.containsKey(action);
        }
    }

    /** Groups actions by key; unbound actions (-1 or 0) never conflict. */
    public static Summary build(Map<String, Integer> bindings) {
        // A TreeMap, so the partners map iterates in action-name order.
        Map<String, List<String>> partners = new TreeMap<>();
        if (bindings == null || bindings.isEmpty()) return new Summary(0, Map.of());
        Map<Integer, List<String>> byKey = new TreeMap<>();
        for (Map.Entry<String, Integer> e : bindings.entrySet()) {
            Integer key = e.getValue();
            // A null value is skipped along with the two unbound codes.
            if (key == null || key == -1 || key == 0) continue;
            byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(e.getKey());
        }
        for (List<String> actions : byKey.values()) {
            if (actions.size() < 2) continue;
            Collections.sort(actions);
            for (String action : actions) {
                // Example: attack and use both on key 65 and jump on 66 give attack to [use] and
                // use to [attack]. Jump gets no entry, and the count is 2.
                List<String> others = new ArrayList<>(actions);
                others.remove(action);
                partners.put(action, List.copyOf(others));
            }
        }
        return new Summary(partners.size(), Collections.unmodifiableMap(partners));
    }

    /** "a, b" or, past {@code max} names, "a, b +3 more"; "" for none. */
    public static String partnerLabel(List<String> partners, int max) {
        if (partners == null || partners.isEmpty()) return "";
        // At least one name is shown even when max is 0 or less; with five names and max 3 the
        // text is "a, b, c +2 more".
        int shown = Math.max(1, Math.min(max, partners.size()));
        String label = String.join(", ", partners.subList(0, shown));
        int rest = partners.size() - shown;
        return rest > 0 ? label + " +" + rest + " more" : label;
    }
}
