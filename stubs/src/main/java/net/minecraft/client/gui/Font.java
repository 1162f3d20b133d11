// Stand-in for the game client's font: a fixed 6-pixel advance per visible character and a 9-pixel line.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public final int lineHeight = 9;

    /** Width in pixels; § colour codes take no space. */
    public int width(String text) {
        // Every character is six pixels wide here, while the game's font sizes each glyph.
        return text == null ? 0 : 6 * stripCodes(text).length();
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    /** The text without its § formatting codes. */
    public static String stripCodes(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
