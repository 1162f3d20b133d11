/*
 * Holds each HUD element's position, visibility, scale and opacity, keyed by element id, and saves
 * or loads them as one JSON object. The layout methods clamp positions to 0..1 and scales to
 * 0.5..3 on every write, and reset returns each element to the default recorded by
 * registerDefault. The map methods synchronize on the layout. snapshot hands out deep copies that
 * save, HudLayoutHistory and HudLayoutProfiles work from, while get returns the live object. load
 * builds a fresh layout with no defaults from a saved file.
 */
package com.mivetix.mod.feature.hud;

import com.mivetix.mod.json.Json;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Per-element HUD positions as fractions of the screen (0..1), with visibility, scale and
 * opacity, persisted as JSON ({@code {id: {x, y, visible, scale, opacity}}}).
 */
public final class HudLayout {

    /** One element's stored state. Fields are read directly by the editor and the renderers. */
    public static final class HudPosition {
        /**
         * x and y are screen fractions, e.g. 0.5 is the middle. Writing to these fields directly
         * skips the clamping that the layout methods apply.
         */
        public float x;
        public float y;
        public float scale;
        public float opacity;
        public boolean visible;

        public HudPosition(float x, float y, boolean visible, float scale, float opacity) {
            this.x = x;
            this.y = y;
            this.visible = visible;
            this.scale = scale;
            this.opacity = opacity;
        }

        /**
         * Used by snapshot, so the copies share no state with the live layout.
         */
        HudPosition copy() {
            return new HudPosition(x, y, visible, scale, opacity);
        }
    }

    /** Same range as the editor's corner handles (HudEditorMath.scaleForSize). */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 3.0f;

    // Insertion order is kept so the saved file and snapshots list elements in registration order.
    private final Map<String, HudPosition> positions = new LinkedHashMap<>();
    /**
     * Defaults are kept as given, without clamping; they are clamped when placed.
     */
    private final Map<String, float[]> defaults = new LinkedHashMap<>();

    /** Records an element's default position and places it there unless it already has one. */
    public synchronized void registerDefault(String id, float x, float y) {
        defaults.put(id, new float[] { x, y });
        // computeIfAbsent keeps a position that is already there, such as one read from a file, so
        // registering after loading keeps the saved placement.
        positions.computeIfAbsent(id, k -> new HudPosition(clampUnit(x), clampUnit(y), true, 1.0f, 1.0f));
    }

    /** The live position object of an element, or null for an unknown id. */
    public synchronized HudPosition get(String id) {
        // The returned object is the stored one, so changing its fields changes the layout. A
        // later full set or reset puts a new object in its place, and the old one then has no
        // effect.
        return positions.get(id);
    }

    /** Moves an element; an unknown id is added as visible at scale 1 and full opacity. */
    public synchronized void set(String id, float x, float y) {
        HudPosition p = positions.get(id);
        if (p == null) {
            // Example: set("fps", 1.4f, -0.1f) on a new id stores (1, 0).
            positions.put(id, new HudPosition(clampUnit(x), clampUnit(y), true, 1.0f, 1.0f));
            return;
        }
        p.x = clampUnit(x);
        p.y = clampUnit(y);
    }

    /** Replaces every stored field of an element (load, cloud sync, undo). */
    public synchronized void set(String id, float x, float y, boolean visible, float scale, float opacity) {
        // Puts a new object with every field clamped, so a file or undo entry cannot store scale 5
        // (it becomes 3) or a NaN position (it becomes 0).
        positions.put(id, new HudPosition(clampUnit(x), clampUnit(y), visible, clampScale(scale),
                HudEditorMath.clampOpacity(opacity)));
    }

    /** Flips an element's visible flag; unknown ids are ignored. */
    public synchronized void toggle(String id) {
        HudPosition p = positions.get(id);
        if (p != null) p.visible = !p.visible;
    }

    public synchronized float getScale(String id, float def) {
        HudPosition p = positions.get(id);
        // Unknown ids return def and add no entry.
        return p == null ? def : p.scale;
    }

    public synchronized void setScale(String id, float scale) {
        HudPosition p = positions.get(id);
        // Unknown ids are ignored. Example: 0.2 is stored as 0.5.
        if (p != null) p.scale = clampScale(scale);
    }

    public synchronized float getOpacity(String id, float def) {
        HudPosition p = positions.get(id);
        return p == null ? def : p.opacity;
    }

    public synchronized void setOpacity(String id, float opacity) {
        HudPosition p = positions.get(id);
        if (p != null) p.opacity = HudEditorMath.clampOpacity(opacity);
    }

    /** Drops every change: each registered element goes back to its default, visible, scale 1, opaque. */
    public synchronized void reset() {
        // Elements that were set but never registered are dropped, because only defaults are put
        // back. A loaded layout has no defaults, so reset leaves it empty.
        positions.clear();
        for (Map.Entry<String, float[]> e : defaults.entrySet()) {
            float[] d = e.getValue();
            positions.put(e.getKey(), new HudPosition(clampUnit(d[0]), clampUnit(d[1]), true, 1.0f, 1.0f));
        }
    }

    /** A deep copy of every element's state, in registration order. */
    public synchronized Map<String, HudPosition> snapshot() {
        Map<String, HudPosition> copy = new LinkedHashMap<>();
        for (Map.Entry<String, HudPosition> e : positions.entrySet()) {
            copy.put(e.getKey(), e.getValue().copy());
        }
        return copy;
    }

    /** Writes the layout as JSON; a temp file is moved into place so a crash never leaves half a file. */
    public void save(File file) throws IOException {
        // Reads through snapshot, so the file is built from a consistent copy and written outside
        // the lock.
        Map<String, Object> root = new LinkedHashMap<>();
        for (Map.Entry<String, HudPosition> e : snapshot().entrySet()) {
            HudPosition p = e.getValue();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("x", num(p.x));
            m.put("y", num(p.y));
            m.put("visible", p.visible);
            m.put("scale", num(p.scale));
            m.put("opacity", num(p.opacity));
            root.put(e.getKey(), m);
        }
        Path target = file.toPath();
        // Creates missing parent folders first.
        if (target.getParent() != null) Files.createDirectories(target.getParent());
        // The temp file sits in the same folder as the target, e.g. layout.json.tmp beside
        // layout.json.
        Path tmp = target.resolveSibling(target.getFileName() + ".tmp");
        Files.writeString(tmp, Json.write(root), StandardCharsets.UTF_8);
        try {
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // Used where the file system cannot move atomically: a plain move that still replaces
            // the old file.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Reads a layout written by {@link #save}; entries that are not objects are skipped. */
    public static HudLayout load(File file) throws IOException {
        String text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
        Map<String, Object> root;
        try {
            // A parse failure, reported as IllegalArgumentException, is rethrown as an IOException
            // naming the file.
            root = Json.parseObject(text);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a HUD layout: " + file.getName(), e);
        }
        HudLayout layout = new HudLayout();
        for (Map.Entry<String, Object> e : root.entrySet()) {
            // Non-object values, such as a bare number under an id, are skipped.
            if (!(e.getValue() instanceof Map)) continue;
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) e.getValue();
            // Missing fields fall back to the top-left corner, visible, scale 1 and full opacity.
            layout.set(e.getKey(),
                    (float) Json.getDouble(m, "x", 0.0),
                    (float) Json.getDouble(m, "y", 0.0),
                    Json.getBoolean(m, "visible", true),
                    (float) Json.getDouble(m, "scale", 1.0),
                    (float) Json.getDouble(m, "opacity", 1.0));
        }
        return layout;
    }

    /** The float's shortest decimal form as a double, so 0.002f is written 0.002, not 0.0020000000949949026. */
    private static double num(float v) {
        return Double.parseDouble(Float.toString(v));
    }

    /**
     * Example: 1.5 becomes 1 and -0.2 becomes 0.
     */
    private static float clampUnit(float v) {
        // NaN (a corrupt file) lands on 0 rather than poisoning every later pixel computation.
        if (Float.isNaN(v)) return 0f;
        return Math.max(0f, Math.min(1f, v));
    }

    private static float clampScale(float v) {
        // Example: 5 becomes 3 and 0.2 becomes 0.5; NaN becomes 1, the default scale.
        if (Float.isNaN(v)) return 1.0f;
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, v));
    }
}
