// Stand-in for the game client's frame draw list: it keeps each string and fill of a frame so that the frame can be printed as text.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class GuiGraphicsExtractor {
    /** One thing drawn: kind is "text", "fill" or "item"; x2/y2 are the far corner of a fill. */
    public record Drawn(String kind, String text, int x, int y, int x2, int y2, int color, boolean clipped) {}

    private final int width;
    private final int height;
    private final List<Drawn> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() { return width; }

    public int height() { return height; }

    public List<Drawn> drawn() { return drawn; }

    public void text(String text, int x, int y, int color) {
        drawn.add(new Drawn("text", text, x, y, x, y, color, outsideScissor(x, y)));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill", null, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2),
                color, outsideScissor(x1, y1) && outsideScissor(x2 - 1, y2 - 1)));
    }

    public void item(String name, int x, int y) {
        drawn.add(new Drawn("item", name, x, y, x + 16, y + 16, 0, outsideScissor(x, y)));
    }

    public void pushScissor(int x1, int y1, int x2, int y2) { scissors.push(new int[] {x1, y1, x2, y2}); }

    public void popScissor() { if (!scissors.isEmpty()) scissors.pop(); }

    private boolean outsideScissor(int x, int y) {
        int[] s = scissors.peek();
        return s != null && (x < s[0] || y < s[1] || x >= s[2] || y >= s[3]);
    }
}
