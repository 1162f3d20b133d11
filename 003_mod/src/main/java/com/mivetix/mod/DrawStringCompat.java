/*
 * Draws a line of text on a GuiGraphics surface across game versions whose drawString and draw
 * signatures differ. Each draw overload first tries direct compiled calls, then reflective Method
 * handles that init looks up once. The String overload ends by converting its text to a Component
 * and handing off to the Component overload. That overload's last step is Font.draw. The three
 * cached handles are shared static state, filled on first use.
 */
package com.mivetix.mod;

import java.lang.reflect.Method;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Compatibility wrapper for the drawString API across differing GuiGraphics/Font signatures.
 *
 * Uses cached Method reflection with a fallback chain.
 */
public class DrawStringCompat {

    /**
     * Each handle stays null when its signature is absent, and callers check for null before
     * invoking it.
     */
    private static Method guiDrawStr = null;
    private static Method guiDrawComp = null;
    private static Method fontDraw = null;
    private static boolean inited = false;

    /**
     * The flag is set before the lookups run, so a lookup that failed is never retried on a later
     * call.
     */
    private static void init() {
        if (inited) return;
        inited = true;
        try {
            guiDrawComp = GuiGraphics.class.getMethod(
                    "drawString", Font.class, Component.class, int.class, int.class, int.class);
        } catch (NoSuchMethodException ignored) {}
        try {
            guiDrawStr = GuiGraphics.class.getMethod(
                    "drawString", Font.class, String.class, int.class, int.class, int.class);
        } catch (NoSuchMethodException ignored) {}
        try {
            fontDraw = Font.class.getMethod(
                    "draw", GuiGraphics.class, Component.class, float.class, float.class, int.class);
        } catch (NoSuchMethodException ignored) {}
    }

    public static void draw(GuiGraphics gui, Font font, String text, int x, int y, int color) {
        init();
        // Try direct call first
        try {
            // If this overload is missing at runtime, the JVM throws a LinkageError such as
            // NoSuchMethodError, and the catch moves on to the next attempt.
            gui.drawString(font, text, x, y, color);
            return;
        } catch (Exception | LinkageError ignored) {}
        // Try with shadow parameter
        try {
            // The trailing true is the drop-shadow flag.
            gui.drawString(font, text, x, y, color, true);
            return;
        } catch (Exception | LinkageError ignored) {}
        // Try cached String version
        if (guiDrawStr != null) {
            try { guiDrawStr.invoke(gui, font, text, x, y, color); return; } catch (Exception ignored) {}
        }
        // Fallback: convert to Component and use Component version
        draw(gui, font, Component.literal(text), x, y, color);
    }

    public static void draw(GuiGraphics gui, Font font, Component text, int x, int y, int color) {
        init();
        // Try direct call first
        try {
            gui.drawString(font, text, x, y, color);
            return;
        } catch (Exception | LinkageError ignored) {}
        // Try with shadow parameter
        try {
            gui.drawString(font, text, x, y, color, true);
            return;
        } catch (Exception | LinkageError ignored) {}
        // Try cached Component version
        if (guiDrawComp != null) {
            try { guiDrawComp.invoke(gui, font, text, x, y, color); return; } catch (Exception ignored) {}
        }
        // Last resort: font.draw
        if (fontDraw != null) {
            // Coordinates are widened to float to match the looked-up signature. If this call
            // fails too, or the handle is null, the text is not drawn and nothing is reported.
            try { fontDraw.invoke(font, gui, text, (float) x, (float) y, color); return; } catch (Exception ignored) {}
        }
    }
}
