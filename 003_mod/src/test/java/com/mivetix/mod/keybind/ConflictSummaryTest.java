/*
 * Checks how ConflictSummary groups actions by key code, and that KeybindCapture gives no conflict
 * line when an action has no partners.
 */
package com.mivetix.mod.keybind;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

class ConflictSummaryTest {

    @Test
    void actionsSharingAKeyAreConflictedButUnboundOnesAreNot() {
        // Three actions share 67 and all conflict, while 72 is used once. The two -1 actions are
        // unbound and never conflict with each other. Partners leave out the action itself and
        // come sorted, and a limit of 1 shows the first partner and counts the rest.
        ConflictSummary.Summary s = ConflictSummary.build(Map.of(
                "zoom", 67, "screenshot", 67, "replay", 67, "hud_editor", 72, "macro", -1, "backup", -1));
        assertEquals(3, s.conflictedActions());
        assertEquals(List.of("replay", "screenshot"), s.partners().get("zoom"));
        assertFalse(s.isConflicted("hud_editor"));
        assertFalse(s.isConflicted("macro"));
        assertEquals("replay +1 more", ConflictSummary.partnerLabel(s.partners().get("zoom"), 1));
        assertNull(KeybindCapture.conflictLine(s.partners().get("hud_editor")));
    }
}
