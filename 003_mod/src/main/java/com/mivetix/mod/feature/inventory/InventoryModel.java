/*
 * Holds pure list logic for an inventory view. ItemView records describe slots, and categoryOf
 * sorts an item id into a bucket by substring rules. filter, sort and apply (filter then sort)
 * each return a new list and leave the input unchanged. fillCount and totalStacks summarise
 * non-empty entries, and nextSortMode cycles through SortMode. A null list gives an empty list or
 * zero, and filter and both counters skip null entries.
 */
package com.mivetix.mod.feature.inventory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class InventoryModel {
	private InventoryModel() {
	}

	/**
	 * Declaration order is the cycle used by nextSortMode: NONE, NAME, TYPE, DURABILITY, then back
	 * to NONE.
	 */
	public enum SortMode {
		NONE, NAME, TYPE, DURABILITY
	}

	public record ItemView(
		int slot,
		String itemId,
		String displayName,
		int count,
		int durabilityPercent,
		String category,
		boolean empty,
		boolean armor,
		boolean potion
	) {
		/**
		 * Null strings are replaced here, so matches and the comparators can call toLowerCase and
		 * compare without null checks; a missing category becomes "misc".
		 */
		public ItemView {
			itemId = itemId == null ? "" : itemId;
			displayName = displayName == null ? "" : displayName;
			category = category == null ? "misc" : category;
		}

		/**
		 * This is the sort key for NAME and the tie-breaker for TYPE and DURABILITY; an empty
		 * display name falls back to the item id.
		 */
		public String displayLabel() {
			return displayName.isEmpty() ? itemId : displayName;
		}
	}

	/**
	 * The namespace before the colon is dropped and the checks run top to bottom, first match
	 * wins: "minecraft:Diamond_Pickaxe" becomes "diamond_pickaxe", which hits "pickaxe" before the
	 * broader "axe" test.
	 */
	public static String categoryOf(String itemId) {
		if (itemId == null || itemId.isEmpty()) {
			return "misc";
		}
		String id = itemId.toLowerCase(Locale.ROOT);
		int colon = id.indexOf(':');
		if (colon >= 0) {
			id = id.substring(colon + 1);
		}
		if (id.contains("potion") || id.contains("tipped_arrow") || id.contains("lingering")) {
			return "potion";
		}
		if (id.contains("sword")) {
			return "sword";
		}
		if (id.contains("pickaxe")) {
			return "pickaxe";
		}
		if (id.contains("axe") && !id.contains("warped")) {
			return "axe";
		}
		if (id.contains("shovel")) {
			return "shovel";
		}
		if (id.contains("hoe")) {
			return "hoe";
		}
		if (id.contains("helmet") || id.contains("chestplate") || id.contains("leggings") || id.contains("boots")) {
			return "armor";
		}
		if (id.contains("bow") || id.contains("crossbow") || id.contains("trident")) {
			return "weapon";
		}
		if (id.contains("shield")) {
			return "armor";
		}
		// && binds tighter than ||, so a "raw_" id only counts as food when it also contains
		// "meat".
		if (id.endsWith("_apple") || id.contains("bread") || id.contains("cooked_") || id.contains("raw_") && id.contains("meat")
			|| id.contains("stew") || id.contains("melon") || id.contains("carrot") || id.contains("potato")
			|| id.contains("beetroot") || id.contains("cookie") || id.contains("cake")) {
			return "food";
		}
		if (id.contains("block") || id.endsWith("_wool") || id.endsWith("_planks") || id.endsWith("_log")
			|| id.endsWith("_stairs") || id.endsWith("_slab") || id.endsWith("_door") || id.contains("glass")
			|| id.endsWith("_sand")) {
			return "block";
		}
		return "misc";
	}

	/**
	 * A blank or null query matches every non-null item; otherwise the trimmed, lowercased query
	 * is a substring test on name, id or category, so " Sword " matches category "sword".
	 */
	public static boolean matches(ItemView item, String query) {
		if (item == null) {
			return false;
		}
		if (query == null || query.isBlank()) {
			return true;
		}
		String q = query.trim().toLowerCase(Locale.ROOT);
		return item.displayName().toLowerCase(Locale.ROOT).contains(q)
			|| item.itemId().toLowerCase(Locale.ROOT).contains(q)
			|| item.category().toLowerCase(Locale.ROOT).contains(q);
	}

	/**
	 * Empty slots are dropped even when the query is blank, so the result only ever holds occupied
	 * entries.
	 */
	public static List<ItemView> filter(List<ItemView> items, String query) {
		List<ItemView> out = new ArrayList<>();
		if (items == null) {
			return out;
		}
		for (ItemView item : items) {
			if (item != null && !item.empty() && matches(item, query)) {
				out.add(item);
			}
		}
		return out;
	}

	/**
	 * The copy is made before the mode check, so even NONE or null returns a new list in the
	 * original order.
	 */
	public static List<ItemView> sort(List<ItemView> items, SortMode mode) {
		List<ItemView> out = new ArrayList<>();
		if (items == null) {
			return out;
		}
		out.addAll(items);
		if (mode == null || mode == SortMode.NONE) {
			return out;
		}
		// The switch must cover every constant, which is why NONE still has a case though it
		// returned above.
		Comparator<ItemView> ordering = switch (mode) {
			case NAME -> Comparator.comparing(ItemView::displayLabel, String.CASE_INSENSITIVE_ORDER);
			case TYPE -> Comparator.comparing(ItemView::category, String.CASE_INSENSITIVE_ORDER)
				.thenComparing(ItemView::displayLabel, String.CASE_INSENSITIVE_ORDER);
			// Lowest durability comes first, e.g. 20 before 80, and equal percentages fall back to
			// the label.
			case DURABILITY -> Comparator.<ItemView>comparingInt(ItemView::durabilityPercent)
				.thenComparing(ItemView::displayLabel, String.CASE_INSENSITIVE_ORDER);
			case NONE -> (a, b) -> 0;
		};
		// List.sort is stable, so items with equal keys keep their filtered order.
		out.sort(ordering);
		return out;
	}

	public static List<ItemView> apply(List<ItemView> items, String query, SortMode mode) {
		return sort(filter(items, query), mode);
	}

	public static int fillCount(List<ItemView> items) {
		if (items == null) {
			return 0;
		}
		int count = 0;
		for (ItemView item : items) {
			if (item != null && !item.empty()) {
				count++;
			}
		}
		return count;
	}

	public static int totalStacks(List<ItemView> items) {
		if (items == null) {
			return 0;
		}
		int total = 0;
		for (ItemView item : items) {
			if (item != null && !item.empty()) {
				// Negative counts add nothing: counts 64, 3 and -1 total 67.
				total += Math.max(0, item.count());
			}
		}
		return total;
	}

	public static SortMode nextSortMode(SortMode current) {
		SortMode[] modes = SortMode.values();
		if (current == null) {
			return SortMode.NAME;
		}
		// A null mode starts at NAME, and DURABILITY wraps round: (3 + 1) % 4 = 0, giving NONE.
		return modes[(current.ordinal() + 1) % modes.length];
	}
}
