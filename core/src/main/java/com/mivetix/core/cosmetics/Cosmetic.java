/*
 * An immutable catalogue entry; the compact constructor checks only the id, so every other
 * component may be null.
 */
package com.mivetix.core.cosmetics;

import java.util.Objects;

/**
 * A cosmetic in the catalogue.
 *
 * @param id        unique id, e.g. "cape_hero"
 * @param name      display name
 * @param type      kind of item, e.g. "Cape" or "Wings"; may be null
 * @param rarity    e.g. "Common" or "Legendary"; may be null
 * @param modelPath where its model is found
 * @param unlocked  owned by every player without being unlocked
 * @param equipped  marked as equipped in the catalogue data; per-player equipped state is kept
 *                  by {@link CosmeticManager}
 */
public record Cosmetic(String id, String name, String type, String rarity, String modelPath,
                       boolean unlocked, boolean equipped) {

    /** Checks that the id is present. */
    public Cosmetic {
        // The id is required because CosmeticRegistry and CosmeticManager look cosmetics up by it.
        Objects.requireNonNull(id, "id");
    }
}
