/*
 * Tests unlocking, owning and equipping cosmetics against a catalogue registered before each test.
 * "cape" is not owned at first. "free" differs from it in the sixth constructor value, true, and
 * the tests expect it to be owned without being unlocked. Unlocking and equipping take a player
 * id, but the inventory here is read without one.
 */
package com.mivetix.core.cosmetics;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CosmeticManagerTest {

    private final CosmeticManager manager = new CosmeticManager();

    @BeforeEach
    void catalogue() {
        manager.getRegistry().register(new Cosmetic("cape", "Cape", "Cape", "Rare", "/cape", false, false));
        manager.getRegistry().register(new Cosmetic("free", "Free Hat", "Hat", "Common", "/hat", true, false));
    }

    @Test
    void unlockAddsToTheInventoryOnce() {
        // The first unlock of a catalogued cosmetic returns true and adds it. A second unlock
        // returns false.
        assertTrue(manager.unlockCosmetic("steve", "cape"));

        assertTrue(manager.getInventory().hasCosmetic("cape"));
        assertFalse(manager.unlockCosmetic("steve", "cape"));
    }

    @Test
    void aCosmeticMarkedUnlockedIsOwnedByEveryone() {
        assertTrue(manager.getInventory().hasCosmetic("free"));
        assertFalse(manager.getInventory().hasCosmetic("cape"));
    }

    @Test
    void unknownCosmeticCannotBeUnlocked() {
        // An id missing from the catalogue cannot be unlocked and never shows up in the inventory.
        assertFalse(manager.unlockCosmetic("steve", "wings"));
        assertFalse(manager.getInventory().hasCosmetic("wings"));
    }

    @Test
    void onlyOwnedCosmeticsCanBeEquipped() {
        // Equipping is refused until the cosmetic is owned. The already-owned "free" can be
        // equipped at once.
        assertFalse(manager.equipCosmetic("steve", "cape"));
        assertTrue(manager.equipCosmetic("steve", "free"));
        manager.unlockCosmetic("steve", "cape");
        assertTrue(manager.equipCosmetic("steve", "cape"));

        // The equipped list keeps the order of equipping, and a player who equipped nothing gets
        // an empty list.
        assertEquals(List.of("free", "cape"), ids(manager.getEquippedCosmetics("steve")));
        assertEquals(List.of(), ids(manager.getEquippedCosmetics("alex")));
    }

    @Test
    void unequipTakesTheCosmeticOff() {
        manager.equipCosmetic("steve", "free");

        manager.unequipCosmetic("steve", "free");

        assertEquals(List.of(), ids(manager.getEquippedCosmetics("steve")));
    }

    /**
     * Reduces cosmetics to their ids so that lists can be compared.
     */
    private static List<String> ids(List<Cosmetic> cosmetics) {
        return cosmetics.stream().map(Cosmetic::id).toList();
    }
}
