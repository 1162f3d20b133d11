/*
 * Checks colour adjustment per mode. A fresh adjuster passes colours through, every dichromat mode
 * keeps greys, the capitalised Protanopia still changes pure red, achromatopsia makes all channels
 * equal, and an unknown mode reads back as "none".
 */
package com.mivetix.core.accessibility;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class ColorBlindAdjusterTest {

    /**
     * JUnit creates a new test instance per test by default, so each test starts from a fresh
     * adjuster in its default mode.
     */
    private final ColorBlindAdjuster adjuster = new ColorBlindAdjuster();

    @Test
    void noneLeavesColoursUnchanged() {
        assertEquals(new AdjustedColor(200, 30, 90), adjuster.adjustColor(200, 30, 90));
    }

    @Test
    void dichromatModesMoveColourButKeepGreys() {
        for (String mode : new String[] {"protanopia", "deuteranopia", "tritanopia"}) {
            adjuster.setMode(mode);
            assertEquals(new AdjustedColor(128, 128, 128), adjuster.adjustColor(128, 128, 128), mode);
        }
        adjuster.setMode("Protanopia");
        assertNotEquals(new AdjustedColor(255, 0, 0), adjuster.adjustColor(255, 0, 0));
    }

    @Test
    void achromatopsiaGivesGrey() {
        adjuster.setMode("achromatopsia");
        AdjustedColor grey = adjuster.adjustColor(255, 0, 0);

        assertEquals(grey.r(), grey.g());
        assertEquals(grey.g(), grey.b());
    }

    @Test
    void unknownModeFallsBackToNone() {
        adjuster.setMode("sepia");

        assertEquals("none", adjuster.getMode());
    }
}
