/*
 * Checks that HeroKeybindCompat.create builds a KeyMapping with the given name, the key that key()
 * gives for the same code, and the mod's category string.
 */
package com.mivetix.mod.keybind;

import org.junit.jupiter.api.Test;

import net.minecraft.client.KeyMapping;

import static org.junit.jupiter.api.Assertions.assertEquals;

class HeroKeybindCompatTest {

    @Test
    void createdMappingCarriesTheKeyAndTheModCategory() {
        KeyMapping m = HeroKeybindCompat.create("key.mivetix.zoom", 67);
        assertEquals("key.mivetix.zoom", m.getName());
        assertEquals(HeroKeybindCompat.key(67), m.getKey());
        assertEquals("category.mivetix", m.getCategory());
    }
}
