/*
 * Draws text through a class_332 instance by looking up to three possible drawing methods by
 * reflection the first time it is used, then calling whichever works. Component text tries the
 * class_332 method first and falls back to the class_327 method. String text tries its own
 * class_332 overload and otherwise converts with class_2561.method_43470 and takes the component
 * path. If every lookup or call fails, nothing is drawn and no error reaches the caller.
 */
package com.mivetix.mod;

import java.lang.reflect.Method;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class DrawStringCompat {

    private static Method guiDrawStr = null;
    private static Method guiDrawComp = null;
    private static Method fontDraw = null;
    private static boolean inited = false;

    private static void init() {
        // The flag is set before the lookups, so a method that is missing stays null for the rest
        // of the run and is never searched for again.
        if (inited) return;
        inited = true;

        try {
            guiDrawComp = class_332.class.getMethod("drawString",
                class_327.class, class_2561.class, int.class, int.class, int.class);
        } catch (NoSuchMethodException ignored) {}

        try {
            guiDrawStr = class_332.class.getMethod("drawString",
                class_327.class, String.class, int.class, int.class, int.class);
        } catch (NoSuchMethodException ignored) {}

        try {
            fontDraw = class_327.class.getMethod("draw",
                class_332.class, class_2561.class, float.class, float.class, int.class);
        } catch (NoSuchMethodException ignored) {}
    }

    public static void draw(class_332 gui, class_327 font, class_2561 text, int x, int y, int color) {
        init();
        if (guiDrawComp != null) {
            try {
                guiDrawComp.invoke(gui, font, text, x, y, color);
                return;
            } catch (Exception ignored) {}
        }
        if (fontDraw != null) {
            try {
                // This signature takes float coordinates, so x and y are widened: for example 10
                // becomes 10.0f.
                fontDraw.invoke(font, gui, text, (float) x, (float) y, color);
                return;
            } catch (Exception ignored) {}
        }
    }

    public static void draw(class_332 gui, class_327 font, String text, int x, int y, int color) {
        init();
        if (guiDrawStr != null) {
            try {
                guiDrawStr.invoke(gui, font, text, x, y, color);
                return;
            } catch (Exception ignored) {}
        }
        // Reached both when the String overload is missing and when invoking it throws.
        draw(gui, font, class_2561.method_43470(text), x, y, color);
    }
}
