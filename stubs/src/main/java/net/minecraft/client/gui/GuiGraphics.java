// Stand-in for the game client's GUI drawing context: it records each string, fill and item it is asked to draw, where its pose puts it and in its colour.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final GuiGraphicsExtractor extractor;
    private final PoseStack pose = new PoseStack();
    /** The colour that setColor multiplies what is drawn by: red, green, blue, alpha. */
    private final float[] shade = {1f, 1f, 1f, 1f};

    public GuiGraphics(GuiGraphicsExtractor extractor) { this.extractor = extractor; }

    public GuiGraphicsExtractor extractor() { return extractor; }

    public int guiWidth() { return extractor.width(); }

    public int guiHeight() { return extractor.height(); }

    public PoseStack pose() { return pose; }

    public void setColor(float red, float green, float blue, float alpha) {
        shade[0] = red;
        shade[1] = green;
        shade[2] = blue;
        shade[3] = alpha;
    }

    /** Records the string unless its colour has alpha 0 (the game skips it); returns the next x. */
    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    /**
     * shadow is ignored here and nothing extra is recorded, while the game draws a darker copy one
     * pixel down and right.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || (color >>> 24) == 0) return x;
        int[] p = at(x, y);
        extractor.text(text, p[0], p[1], shaded(color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text == null ? null : text.getString(), x, y, color, shadow);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int[] a = at(x1, y1);
        int[] b = at(x2, y2);
        extractor.fill(a[0], a[1], b[0], b[1], shaded(color));
    }

    /** Records the item by its name at a 16-pixel slot. */
    public void renderItem(ItemStack stack, int x, int y) {
        int[] p = at(x, y);
        if (stack != null && !stack.isEmpty()) extractor.item(stack.getDisplayName().getString(), p[0], p[1]);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) { extractor.pushScissor(x1, y1, x2, y2); }

    public void disableScissor() { extractor.popScissor(); }

    /** Where the pose puts the point (x, y), in whole pixels. */
    private int[] at(int x, int y) {
        float[] p = pose.apply(x, y, 0);
        return new int[] {Math.round(p[0]), Math.round(p[1])};
    }

    /** The ARGB colour multiplied by setColor's colour. */
    private int shaded(int color) {
        int out = 0;
        for (int i = 0; i < 4; i++) {
            int shift = i == 3 ? 24 : 16 - 8 * i;
            out |= Math.round(((color >>> shift) & 0xFF) * shade[i]) << shift;
        }
        return out;
    }
}
