/*
 * Checks HudEditorMath's pure helpers with fixed numbers. The helpers are the position readout
 * text, the centre guide test and its chip label, hit testing on a box's resize handles, and where
 * a ghost card is placed beside a box.
 */
package com.mivetix.mod.feature.hud;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each case builds its own value objects, so there is no shared state between tests.
 */
class HudEditorMathReadoutTest {

    @Test
    void readoutNamesTheGridOnlyWhenSnapping() {
        // For example, snap on gives "· snap 8" after the position, and snap off gives "· free".
        assertEquals("x 120  y 48 · snap 8", HudEditorMath.formatReadout(120, 48, 8, true));
        assertEquals("x 121  y 47 · free", HudEditorMath.formatReadout(121, 47, 8, false));
    }

    @Test
    void centerGuidesAreTheCenterAndMiddleLines() {
        // Only guides labelled center or middle count as centre guides, whichever axis flag or
        // position they carry.
        assertTrue(HudEditorMath.isCenterGuide(new HudEditorMath.Guide(true, 160, "center")));
        assertTrue(HudEditorMath.isCenterGuide(new HudEditorMath.Guide(false, 120, "middle")));
        assertFalse(HudEditorMath.isCenterGuide(new HudEditorMath.Guide(true, 0, "left")));
        assertEquals("y 120 · middle", HudEditorMath.guideChipText(new HudEditorMath.Guide(false, 120, "middle")));
    }

    @Test
    void onlyACornerOfTheBoxIsAResizeHandle() {
        HudEditorMath.Rect box = new HudEditorMath.Rect(100, 200, 80, 16);
        // The box spans x 100..180 and y 200..216. The point (178, 214) lies just inside its
        // bottom right corner, which is handle 3. A point far outside hits nothing and gives -1.
        assertEquals(3, HudEditorMath.hitHandle(box, 178, 214));
        assertEquals(-1, HudEditorMath.hitHandle(box, 400, 300));
    }

    @Test
    void ghostCardFlipsLeftAtTheEdgeAndStaysInsideVertically() {
        // On the left side the card starts at 100 - 6 - 90 = 4, keeping the same gap from the box.
        HudEditorMath.Rect box = new HudEditorMath.Rect(100, 200, 80, 16);
        // Fits on the right: 100 + 80 + 6.
        assertArrayEquals(new int[] { 186, 200 }, HudEditorMath.ghostOrigin(box, 90, 42, 400, 30, 300));
        // 186 + 90 > 250, so it goes left of the box; y is pulled up to 230 - 42.
        assertArrayEquals(new int[] { 4, 188 }, HudEditorMath.ghostOrigin(box, 90, 42, 250, 30, 230));
    }
}
