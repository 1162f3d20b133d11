/*
 * Checks LifecycleBadge's pulse timing and the chips ModMenuEmptyState offers for clearing
 * filters.
 */
package com.mivetix.mod.modmenu;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModMenuRulesTest {

    @Test
    void pulseRunsFromMinToMaxAndBackOverOneCycle() {
        // Phase 0 gives the minimum alpha 0x70 and phase 0.5 gives the maximum 0xE0. A negative
        // seed still yields a phase in 0..1, and the phase at 0 ms equals the phase at 1600 ms.
        assertEquals(0x70, LifecycleBadge.pulseAlpha(0f, 0xE0, 0x70));
        assertEquals(0xE0, LifecycleBadge.pulseAlpha(0.5f, 0xE0, 0x70));
        float phase = LifecycleBadge.pulsePhase(123_456L, "zoom".hashCode() * -7);
        assertTrue(phase >= 0f && phase < 1f);
        assertEquals(LifecycleBadge.pulsePhase(0L, 5), LifecycleBadge.pulsePhase(1600L, 5));
    }

    @Test
    void emptyStateOffersOneChipPerClearableFilterAndShowAllWhenCombined() {
        // No query and no filters give no chips, and a query alone gives one Clear search chip.
        // With a filter as well, Show all comes third, after the two clear chips.
        assertEquals(List.of(), ModMenuEmptyState.chips("", false, false));
        assertEquals(List.of(new ModMenuEmptyState.Chip("Clear search", ModMenuEmptyState.Action.CLEAR_SEARCH)),
                ModMenuEmptyState.chips("zoom", false, false));
        assertEquals(ModMenuEmptyState.Action.SHOW_ALL,
                ModMenuEmptyState.chips("zoom", true, false).get(2).action());
    }
}
