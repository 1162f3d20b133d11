/*
 * Picks the wording and the quick-fix chips for an empty mod menu from three filter inputs.
 * heading and subline check the filters in the same priority (search, then favourites, then
 * category), so the two lines describe the same situation. A null or blank search counts as no
 * search everywhere.
 */
package com.mivetix.mod.modmenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Text and action chips for the mod menu when the current filters (search text, favourites
 * only, a category) leave no feature to show.
 */
public final class ModMenuEmptyState {

    private ModMenuEmptyState() {}

    /** What a chip does when clicked; the mod menu applies it. */
    public enum Action { CLEAR_SEARCH, CLEAR_FAVORITES, SHOW_ALL }

    public record Chip(String label, Action action) {}

    /** Longer queries are cut so the heading fits the card. */
    private static final int MAX_QUERY = 24;

    public static String heading(String search, boolean favoritesOnly, boolean categorySelected) {
        // The query is trimmed before clipping, so surrounding spaces neither appear in the
        // heading nor use up the length limit.
        if (hasText(search)) return "No features match \"" + clip(search.trim()) + "\"";
        if (favoritesOnly) return categorySelected ? "No favorites in this category" : "No favorites yet";
        if (categorySelected) return "Nothing in this category";
        return "No features available";
    }

    public static String subline(String search, boolean favoritesOnly, boolean categorySelected) {
        if (hasText(search)) {
            return favoritesOnly || categorySelected
                    ? "Filters are on too · try clearing them"
                    : "Check the spelling or try a shorter word";
        }
        if (favoritesOnly) return "Star a feature with ☆ to pin it here";
        if (categorySelected) return "Pick another category or show everything";
        return "Features load with the mod · try restarting the game";
    }

    /**
     * One chip per active filter that can be cleared on its own (search, favourites), plus
     * "Show all" when two or more filters are on or a category is picked. No filter, no chips.
     */
    public static List<Chip> chips(String search, boolean favoritesOnly, boolean categorySelected) {
        List<Chip> chips = new ArrayList<>();
        boolean searching = hasText(search);
        if (searching) chips.add(new Chip("Clear search", Action.CLEAR_SEARCH));
        if (favoritesOnly) chips.add(new Chip("Show non-favorites", Action.CLEAR_FAVORITES));
        int active = (searching ? 1 : 0) + (favoritesOnly ? 1 : 0) + (categorySelected ? 1 : 0);
        // Examples: a category alone gives just Show all. Search with favourites gives Clear
        // search, Show non-favorites and Show all. Search alone gives only Clear search.
        if (active >= 2 || categorySelected) chips.add(new Chip("Show all", Action.SHOW_ALL));
        return chips;
    }

    private static boolean hasText(String s) {
        return s != null && !s.isBlank();
    }

    private static String clip(String s) {
        // The result never exceeds MAX_QUERY characters: a 30-character query keeps its first 23
        // and gains the ellipsis, making 24.
        return s.length() > MAX_QUERY ? s.substring(0, MAX_QUERY - 1) + "…" : s;
    }
}
