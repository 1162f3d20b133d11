/*
 * Tracks, for each user id, which cosmetic ids are unlocked and which are equipped, resolving ids
 * against its own CosmeticRegistry. Unlocking and equipping both refuse ids the registry does not
 * know, and equipping also needs ownership. getEquippedCosmetics resolves ids back to records when
 * it is read, so an id the registry no longer knows simply stops showing. Owned sets are
 * concurrent; equipped sets are ordered sets guarded by the lock on the equipped map.
 */
package com.mivetix.core.cosmetics;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which cosmetics each player owns and wears, over a catalogue of its own.
 *
 * <p>A player owns a cosmetic once it is unlocked for them, or when the cosmetic itself is
 * marked unlocked; only owned cosmetics can be equipped.
 */
public class CosmeticManager {

    private static final Logger log = LoggerFactory.getLogger(CosmeticManager.class);

    /**
     * The cosmetics owned on this client.
     */
    public interface Inventory {

        /**
         * Returns whether the cosmetic is owned.
         */
        boolean hasCosmetic(String cosmeticId);
    }

    private final CosmeticRegistry registry = new CosmeticRegistry();
    /**
     * One set of unlocked ids per user; entries only grow, since no method here removes one.
     */
    private final Map<String, Set<String>> owned = new ConcurrentHashMap<>();
    // Kept in equip order.
    private final Map<String, Set<String>> equipped = new ConcurrentHashMap<>();

    /**
     * Creates a manager with an empty catalogue and no owners.
     */
    public CosmeticManager() {
    }

    /**
     * Returns the catalogue that cosmetic ids are resolved against.
     */
    public CosmeticRegistry getRegistry() {
        return registry;
    }

    /**
     * Returns the inventory of this client: a cosmetic counts as owned when it is itself marked
     * unlocked or is unlocked for any of its players (the same person may be known by player
     * name and by account id).
     * The view is live.
     */
    public Inventory getInventory() {
        return cosmeticId -> {
            Cosmetic cosmetic = registry.get(cosmeticId);
            // Unlocks of any user count: if one user has "cape_hero" unlocked,
            // hasCosmetic("cape_hero") is true for the whole client.
            return (cosmetic != null && cosmetic.unlocked())
                    || owned.values().stream().anyMatch(ids -> ids.contains(cosmeticId));
        };
    }

    /**
     * Unlocks a cosmetic for a player.
     *
     * @return true when it was newly unlocked; false when the id is not in the catalogue or the
     *         player already had it unlocked
     */
    public boolean unlockCosmetic(String userId, String cosmeticId) {
        if (registry.get(cosmeticId) == null) {
            log.warn("Cannot unlock unknown cosmetic {}", cosmeticId);
            return false;
        }
        // newKeySet gives a thread-safe set, so add needs no extra lock; add returns false for an
        // id already there, and that becomes the result.
        boolean added = owned.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(cosmeticId);
        if (added) {
            log.info("Unlocked cosmetic {} for {}", cosmeticId, userId);
        }
        return added;
    }

    /**
     * Equips a cosmetic the player owns.
     *
     * @return true when it is equipped; false when the id is unknown or the player doesn't own it
     */
    public boolean equipCosmetic(String userId, String cosmeticId) {
        Cosmetic cosmetic = registry.get(cosmeticId);
        if (cosmetic == null) {
            log.warn("Cannot equip unknown cosmetic {}", cosmeticId);
            return false;
        }
        // A cosmetic marked unlocked in the catalogue skips the ownership check, the same rule the
        // inventory uses.
        if (!cosmetic.unlocked() && !owned.getOrDefault(userId, Set.of()).contains(cosmeticId)) {
            log.warn("Cannot equip cosmetic {}: {} does not own it", cosmeticId, userId);
            return false;
        }
        synchronized (equipped) {
            // LinkedHashSet is not thread-safe, so every access goes through the lock on equipped;
            // equipping an id already worn keeps its first position.
            equipped.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(cosmeticId);
        }
        return true;
    }

    /**
     * Takes a cosmetic off; nothing happens when it is not equipped.
     */
    public void unequipCosmetic(String userId, String cosmeticId) {
        // Takes the same lock as equip and read, so removal never overlaps an iteration.
        synchronized (equipped) {
            Set<String> ids = equipped.get(userId);
            if (ids != null) {
                ids.remove(cosmeticId);
            }
        }
    }

    /**
     * Returns the cosmetics a player wears, in the order they were equipped; ids no longer in
     * the catalogue are left out.
     */
    public List<Cosmetic> getEquippedCosmetics(String userId) {
        // Built under the lock so the set cannot change mid-loop; the caller gets a fresh list it
        // may modify.
        List<Cosmetic> result = new ArrayList<>();
        synchronized (equipped) {
            for (String id : equipped.getOrDefault(userId, Set.of())) {
                Cosmetic cosmetic = registry.get(id);
                if (cosmetic != null) {
                    result.add(cosmetic);
                }
            }
        }
        return result;
    }
}
