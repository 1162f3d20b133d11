package com.mivetix.mod.feature.hud;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure, Minecraft-free math + snap/align + hit-testing for the HUD layout
 * editor, as a plain static utility.
 *
 * Coordinates used throughout: {@code int} GUI pixel space.
 */
public final class HudEditorMath {

    private HudEditorMath() {}

    // --- Geometry ----------------------------------------------------------

    /** Axis-aligned rectangle in GUI pixel space. */
    public record Rect(int x, int y, int w, int h) {
        public boolean contains(double mx, double my) {
            // Both edges are inclusive, so a point exactly on the right or bottom edge counts as
            // inside.
            return mx >= x && mx <= x + w && my >= y && my <= y + h;
        }
        /**
         * Integer division rounds odd sizes down: x=10, w=5 gives 12.
         */
        public int centerX() { return x + w / 2; }
        public int centerY() { return y + h / 2; }
        public int right() { return x + w; }
        public int bottom() { return y + h; }
    }

    /** A snap guide line drawn across the screen while aligning two elements. */
    public record Guide(boolean vertical, int position, String label) {}

    // --- Snapping ----------------------------------------------------------

    /** Rounds a single coordinate to the nearest grid line. grid<=1 = no snap. */
    public static int snap(int value, int gridSize) {
        if (gridSize <= 1) return value;
        // Half steps round up: value 6, grid 4 gives 1.5, then 2, then 8. Negative halves round
        // toward zero: -6 gives -1.5, then -1, then -4.
        return Math.round((float) value / gridSize) * gridSize;
    }

    public static int[] snapPoint(int x, int y, int gridSize) {
        return new int[] { snap(x, gridSize), snap(y, gridSize) };
    }

    /**
     * Clamps a rect's top-left so the whole rect stays inside [0..screenW] x
     * [minY..maxY]. Keeps the HUD on-screen even after a big drag.
     */
    public static int[] clampRect(int x, int y, int w, int h, int screenW, int minY, int maxY) {
        // A rect wider than the screen gives maxX 0, which pins it to the left edge.
        int maxX = Math.max(0, screenW - w);
        int cx = Math.max(0, Math.min(x, maxX));
        // Example: minY 10, maxY 100, h 30 keeps y within 10..70. A rect taller than the range is
        // pinned to minY.
        int cy = Math.max(minY, Math.min(y, Math.max(minY, maxY - h)));
        return new int[] { cx, cy };
    }

    // --- Alignment ---------------------------------------------------------

    /**
     * Builds the alignment guides for a dragged rect against every OTHER element
     * rect and the screen edges and center. A guide is emitted whenever two
     * edges/centers line up within {@code tolerance} pixels.
     */
    public static List<Guide> alignmentGuides(Rect dragged, List<Rect> others,
                                              int screenW, int screenH, int tolerance) {
        List<Guide> guides = new ArrayList<>();
        if (dragged == null) return guides;

        // Screen edge and center lines, compared with the dragged rect's center.
        addGuideIfClose(guides, true, 0, "left", dragged.centerX(), tolerance);
        addGuideIfClose(guides, true, screenW / 2, "center", dragged.centerX(), tolerance);
        addGuideIfClose(guides, true, screenW, "right", dragged.centerX(), tolerance);
        addGuideIfClose(guides, false, 0, "top", dragged.centerY(), tolerance);
        addGuideIfClose(guides, false, screenH / 2, "middle", dragged.centerY(), tolerance);
        addGuideIfClose(guides, false, screenH, "bottom", dragged.centerY(), tolerance);

        if (others != null) {
            for (Rect o : others) {
                // Records compare by value, so another element with an identical rect is skipped
                // too.
                if (o == null || o.equals(dragged)) continue;
                // Vertical lines (constant x): left-left, center-center, right-right.
                addGuideIfClose(guides, true, o.x, "left", dragged.x, tolerance);
                addGuideIfClose(guides, true, o.centerX(), "center", dragged.centerX(), tolerance);
                addGuideIfClose(guides, true, o.right(), "right", dragged.right(), tolerance);
                // Horizontal lines (constant y).
                addGuideIfClose(guides, false, o.y, "top", dragged.y, tolerance);
                addGuideIfClose(guides, false, o.centerY(), "middle", dragged.centerY(), tolerance);
                addGuideIfClose(guides, false, o.bottom(), "bottom", dragged.bottom(), tolerance);
            }
        }
        return guides;
    }

    private static void addGuideIfClose(List<Guide> guides, boolean vertical, int position,
                                        String label, int draggedAnchor, int tolerance) {
        // Tolerance is inclusive. A negative tolerance never emits a guide.
        if (Math.abs(draggedAnchor - position) <= tolerance) {
            guides.add(new Guide(vertical, position, label));
        }
    }

    /**
     * Snaps a coordinate to the nearest guide of the matching axis within
     * {@code tolerance}. Returns the new coordinate.
     */
    public static int snapToGuide(int position, List<Guide> guides, boolean vertical, int tolerance) {
        if (guides == null) return position;
        // With no guide in range, the position comes back unchanged. On equal distance the earlier
        // guide wins, because the test is a strict <.
        int best = position;
        int bestDist = Integer.MAX_VALUE;
        for (Guide g : guides) {
            if (g.vertical() != vertical) continue;
            int d = Math.abs(position - g.position());
            if (d <= tolerance && d < bestDist) {
                bestDist = d;
                best = g.position();
            }
        }
        return best;
    }

    /** True for a center line ("center" on x, "middle" on y), which the editor draws in accent colour. */
    public static boolean isCenterGuide(Guide guide) {
        return guide != null && ("center".equals(guide.label()) || "middle".equals(guide.label()));
    }

    /** Chip text for a guide, e.g. "x 240 · center"; "" for null, which draws no chip. */
    public static String guideChipText(Guide guide) {
        if (guide == null) return "";
        String axis = guide.vertical() ? "x " : "y ";
        String label = guide.label() == null || guide.label().isBlank() ? "" : " · " + guide.label();
        return axis + guide.position() + label;
    }

    /**
     * The live position chip while dragging, e.g. "x 120  y 48 · snap 8". With snapping on, the
     * position is on the grid, so the chip names the grid size; otherwise it reads "free".
     */
    public static String formatReadout(int x, int y, int gridSize, boolean snap) {
        String mode = snap && gridSize > 1 ? "snap " + gridSize : "free";
        return "x " + x + "  y " + y + " · " + mode;
    }

    /**
     * Top-left of the hover card for an element box: right of the box with a 6 px gap, or left
     * of it when that would cross {@code rightEdge}, never left of x 2. Y follows the box top,
     * kept inside [minY, maxY - cardH] (minY wins when the card is taller than the range).
     */
    public static int[] ghostOrigin(Rect anchor, int cardW, int cardH, int rightEdge, int minY, int maxY) {
        int gap = 6;
        int x = anchor.right() + gap;
        if (x + cardW > rightEdge) x = anchor.x - gap - cardW;
        // Neither side fits: pin the card at the left margin.
        x = Math.max(2, x);
        int y = Math.max(minY, Math.min(anchor.y, maxY - cardH));
        return new int[] { x, y };
    }

    // --- Resize (corner handles) -------------------------------------------

    /**
     * Converts a GUI pixel size to the element's scale multiplier, clamped to
     * a sane range so an element can never vanish or blow up the screen.
     */
    public static float scaleForSize(int newSize, int baseSize) {
        // A base of zero or below returns a neutral 1.0 instead of dividing by zero.
        if (baseSize <= 0) return 1.0f;
        float raw = (float) newSize / baseSize;
        // Round to 2 decimal places.
        float rounded = Math.round(raw * 100f) / 100f;
        return Math.max(0.5f, Math.min(3.0f, rounded));
    }

    /** Inverse of {@link #scaleForSize}: the GUI size a scale produces. */
    public static int sizeForScale(int baseSize, float scale) {
        // The scale is clamped to the same 0.5..3.0 range, and the result is at least 8 px. Base
        // 10 at scale 0.5 gives 5, which is raised to 8, so this is not an exact inverse for small
        // bases.
        return Math.max(8, Math.round(baseSize * Math.max(0.5f, Math.min(3.0f, scale))));
    }

    /** 0.1..1 opacity, rounded to 0.01 increments. */
    public static float clampOpacity(float opacity) {
        // Example: 0.456 becomes 0.46, and 0.05 becomes 0.1.
        return Math.max(0.1f, Math.min(1.0f, Math.round(opacity * 100f) / 100f));
    }

    // --- Corner resize handles ---------------------------------------------

    /** Side length (px) of a square corner resize handle. */
    public static final int HANDLE_SIZE = 6;

    /**
     * Returns the corner handle index hit at (mx,my) for {@code box}, or -1.
     * Handle order: 0=top-left, 1=top-right, 2=bottom-left, 3=bottom-right.
     */
    public static int hitHandle(Rect box, double mx, double my) {
        if (box == null) return -1;
        int h = HANDLE_SIZE;
        // bottom-right is checked first
        if (mx >= box.right() - h && mx <= box.right() && my >= box.bottom() - h && my <= box.bottom()) return 3;
        if (mx >= box.x && mx <= box.x + h && my >= box.bottom() - h && my <= box.bottom()) return 2;
        if (mx >= box.right() - h && mx <= box.right() && my >= box.y && my <= box.y + h) return 1;
        if (mx >= box.x && mx <= box.x + h && my >= box.y && my <= box.y + h) return 0;
        return -1;
    }
}
