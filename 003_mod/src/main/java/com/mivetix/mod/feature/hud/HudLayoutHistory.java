/*
 * Keeps two stacks of layout snapshots for the editor. pushBeforeChange must be called before each
 * edit. undo and redo each push the current layout onto the opposite stack and write the popped
 * snapshot back through HudLayout.set, so the layout object itself is never replaced. The stacks
 * are not synchronized, and undo holds at most 50 steps.
 */
package com.mivetix.mod.feature.hud;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * Undo and redo for the HUD editor: whole-layout snapshots taken before each change and
 * restored into the live layout (Ctrl+Z, Ctrl+Y).
 */
public class HudLayoutHistory {

    /** Enough for a long editing session; the oldest step is dropped beyond it. */
    private static final int MAX_STEPS = 50;

    private final Deque<Map<String, HudLayout.HudPosition>> undo = new ArrayDeque<>();
    private final Deque<Map<String, HudLayout.HudPosition>> redo = new ArrayDeque<>();

    /** Records the layout as it is now, before the caller changes it. A new edit clears redo. */
    public void pushBeforeChange(HudLayout layout) {
        undo.push(layout.snapshot());
        // push adds at the front, so removeLast drops the oldest entry: the 51st push discards the
        // first.
        if (undo.size() > MAX_STEPS) undo.removeLast();
        redo.clear();
    }

    /** Restores the last recorded state; false when there is nothing to undo. */
    public boolean undo(HudLayout layout) {
        if (undo.isEmpty()) return false;
        redo.push(layout.snapshot());
        restore(layout, undo.pop());
        return true;
    }

    /** Re-applies the last undone state; false when there is nothing to redo. */
    public boolean redo(HudLayout layout) {
        if (redo.isEmpty()) return false;
        undo.push(layout.snapshot());
        restore(layout, redo.pop());
        return true;
    }

    private static void restore(HudLayout layout, Map<String, HudLayout.HudPosition> state) {
        // Only elements in the snapshot are written; an element absent from it keeps its current
        // state.
        for (Map.Entry<String, HudLayout.HudPosition> e : state.entrySet()) {
            HudLayout.HudPosition p = e.getValue();
            layout.set(e.getKey(), p.x, p.y, p.visible, p.scale, p.opacity);
        }
    }
}
