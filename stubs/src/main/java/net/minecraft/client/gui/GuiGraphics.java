// Stand-in for the game client's GUI drawing context: it records each string, fill and item it is asked to draw.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final GuiGraphicsExtractor extractor;

    public GuiGraphics(GuiGraphicsExtractor extractor) { this.extractor = extractor; }

    public GuiGraphicsExtractor extractor() { return extractor; }

    public int guiWidth() { return extractor.width(); }

    public int guiHeight() { return extractor.height(); }

    /** Records the string unless its colour has alpha 0 (the game skips it); returns the next x. */
    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || (color >>> 24) == 0) return x;
        extractor.text(text, x, y, color);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, shadow);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) { extractor.fill(x1, y1, x2, y2, color); }

    /** Records the item by its name at a 16-pixel slot. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack != null && !stack.isEmpty()) extractor.item(stack.getDisplayName().getString(), x, y);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) { extractor.pushScissor(x1, y1, x2, y2); }

    public void disableScissor() { extractor.popScissor(); }
}
