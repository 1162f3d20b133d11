/*
 * Checks HudLayout together with its helpers. HudLayoutHistory keeps snapshots so edits can be
 * undone and redone, save and load carry positions, scales and visibility through a JSON file, and
 * HudLayoutProfiles keeps named copies in a folder. Every test starts from the same two-element
 * layout.
 */
package com.mivetix.mod.feature.hud;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HudLayoutTest {

    private static HudLayout layout() {
        HudLayout layout = new HudLayout();
        layout.registerDefault("fps", 0.1f, 0.1f);
        layout.registerDefault("coords", 0.1f, 0.2f);
        return layout;
    }

    @Test
    void editsUndoRedoThenSurviveSaveAndLoad(@TempDir Path dir) throws Exception {
        HudLayout layout = layout();
        HudLayoutHistory history = new HudLayoutHistory();

        // Each pushBeforeChange records the state that the next undo returns to, so it must run
        // before the edit and not after it.
        history.pushBeforeChange(layout);
        layout.set("fps", 0.5f, 0.25f);
        history.pushBeforeChange(layout);
        layout.toggle("coords");

        assertTrue(history.undo(layout));
        assertTrue(layout.get("coords").visible);
        assertTrue(history.undo(layout));
        assertEquals(0.1f, layout.get("fps").x);
        // Both snapshots are used up, so a third undo reports false.
        assertFalse(history.undo(layout));
        // Redo re-applies the most recently undone step, which brings fps back to 0.5 while coords
        // stays visible.
        assertTrue(history.redo(layout));
        assertEquals(0.5f, layout.get("fps").x);

        layout.setScale("fps", 2.0f);
        // The config folder does not exist yet in the temp dir, so save has to create it.
        File file = dir.resolve("config/mivetix_hud.json").toFile();
        layout.save(file);
        HudLayout loaded = HudLayout.load(file);
        assertEquals(0.5f, loaded.get("fps").x, 1e-6);
        assertEquals(0.25f, loaded.get("fps").y, 1e-6);
        assertEquals(2.0f, loaded.getScale("fps", 1f), 1e-6);
        assertTrue(loaded.get("coords").visible);
    }

    @Test
    void newEditClearsRedo() {
        HudLayout layout = layout();
        HudLayoutHistory history = new HudLayoutHistory();
        history.pushBeforeChange(layout);
        layout.set("fps", 0.3f, 0.3f);
        history.undo(layout);
        history.pushBeforeChange(layout);
        layout.set("fps", 0.4f, 0.4f);
        // A new snapshot taken after an undo drops the pending redo step, so redo has nothing to
        // return.
        assertFalse(history.redo(layout));
    }

    @Test
    void namedProfileRestoresItsLayout(@TempDir Path dir) {
        HudLayoutProfiles profiles = new HudLayoutProfiles(dir);
        HudLayout layout = layout();
        layout.set("fps", 0.7f, 0.8f);
        assertTrue(profiles.save("PvP setup", layout));
        // The name is stored with its space turned into an underscore, and load accepts either
        // spelling.
        assertEquals(java.util.List.of("PvP_setup"), profiles.list());

        layout.reset();
        assertTrue(profiles.load("PvP setup", layout));
        assertEquals(0.7f, layout.get("fps").x, 1e-6);
        assertTrue(profiles.delete("PvP_setup"));
        assertFalse(profiles.load("PvP_setup", layout));
    }

    @Test
    void positionsAndScaleAreClamped() {
        HudLayout layout = layout();
        layout.set("fps", -0.5f, 1.5f);
        layout.setScale("fps", 10f);
        // An x of -0.5 is raised to 0, a y of 1.5 is cut to 1, and a scale of 10 is capped at 3.0.
        assertEquals(0f, layout.get("fps").x);
        assertEquals(1f, layout.get("fps").y);
        assertEquals(3.0f, layout.getScale("fps", 1f));
    }
}
