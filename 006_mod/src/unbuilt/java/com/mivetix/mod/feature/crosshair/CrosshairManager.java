/*
 * Draws a configurable crosshair from static settings: render picks the shape from type and fills
 * rectangles through class_332.method_25294 using size, gap, thickness and colour. For DYNAMIC it
 * widens the gap from a value read off mc.field_1724 and replaces the fixed colour with one eased
 * each frame toward the colour CrosshairLogic assigns to the entity being aimed at. dynamicColor
 * and lastFrameNanos carry that ease between render calls, and setEnabled(false) clears them.
 */
package com.mivetix.mod.feature.crosshair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1421;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;

public class CrosshairManager {
    private static final Logger log = LoggerFactory.getLogger(CrosshairManager.class);
    private static boolean enabled = false;
    private static CrosshairType type = CrosshairType.CROSS;
    /**
     * ARGB as 0xAARRGGBB; used as is for every type except DYNAMIC.
     */
    private static int color = 0xFFFFFFFF;
    private static int size = 8;
    private static int thickness = 2;
    private static int gap = 4;
    private static boolean dot = false;

    /**
     * Dynamic-crosshair state — the last smoothed colour and frame time,
     * carried across frames for {@link CrosshairLogic}'s eased transition.
     * Lives here (mod state) so the logic module stays pure.
     */
    private static int dynamicColor = CrosshairLogic.COLOR_NONE;
    /**
     * Zero means no dynamic frame since the last reset; computeDynamicColor then assumes one 1/60
     * s frame.
     */
    private static long lastFrameNanos = 0L;

    public enum CrosshairType { CROSS, DOT, CIRCLE, DYNAMIC }

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            // Reset the colour machine so the next enable starts from plain
            // white instead of easing in from a stale colour.
            dynamicColor = CrosshairLogic.COLOR_NONE;
            lastFrameNanos = 0L;
        }
        log.info("Crosshair {}", value ? "enabled" : "disabled");
    }

    /**
     * Goes through setEnabled, so toggling off also resets the ease.
     */
    public static void toggle() { setEnabled(!enabled); }
    public static CrosshairType getType() { return type; }
    public static void setType(CrosshairType newType) { type = newType; }
    public static int getColor() { return color; }
    public static void setColor(int newColor) { color = newColor; }
    public static int getSize() { return size; }
    public static void setSize(int newSize) { size = newSize; }
    public static int getThickness() { return thickness; }
    public static void setThickness(int newThickness) { thickness = newThickness; }
    public static int getGap() { return gap; }
    public static void setGap(int newGap) { gap = newGap; }
    public static boolean hasDot() { return dot; }
    public static void setDot(boolean dotEnabled) { dot = dotEnabled; }

    /** The last smoothed dynamic colour. */
    public static int getDynamicColor() { return dynamicColor; }

    public static void render(class_332 gui, int centerX, int centerY) {
        // While disabled nothing is drawn and the colour ease does not advance.
        if (!enabled) return;
        final class_310 mc = class_310.method_1551();

        int actualGap = gap;
        int actualSize = size;

        int renderColor = color;
        if (type == CrosshairType.DYNAMIC) {
            // Speed widens the gap a little …
            double vel = mc.field_1724 != null ? mc.field_1724.method_18798().method_37267() : 0;
            // Scaled by 20 and truncated: 0.25 adds 5 px, anything under 0.05 adds nothing.
            actualGap += (int)(vel * 20);
            // … and the colour is driven by what the crosshair is aimed at,
            // eased over a few frames instead of snapped between states.
            renderColor = computeDynamicColor(mc);
        }

        // Unpack the ARGB int and repack it for the fill calls.
        int a = (renderColor >> 24) & 0xFF;
        int r = (renderColor >> 16) & 0xFF;
        int g = (renderColor >> 8) & 0xFF;
        int b = renderColor & 0xFF;
        int argb = (a << 24) | (r << 16) | (g << 8) | b;

        switch (type) {
            case CROSS -> renderCross(gui, centerX, centerY, actualSize, actualGap, thickness, argb);
            // thickness + 1 is used as a half-width: thickness 2 gives a 6 by 6 square.
            case DOT -> renderDot(gui, centerX, centerY, thickness + 1, argb);
            case CIRCLE -> renderCircle(gui, centerX, centerY, actualSize, thickness, argb);
            case DYNAMIC -> renderCross(gui, centerX, centerY, actualSize, actualGap, thickness, argb);
        }

        // Extra centre dot of half-width 2 (4 by 4) on top of any shape but DOT, which already is
        // one.
        if (dot && type != CrosshairType.DOT) {
            renderDot(gui, centerX, centerY, 2, argb);
        }
    }

    /**
     * Reduces the entity under the crosshair to a colour, eased over the last few
     * frames.
     */
    private static int computeDynamicColor(class_310 mc) {
        CrosshairLogic.TargetType target = CrosshairLogic.TargetType.NONE;
        // Anything but an entity hit with a non-null entity stays NONE, which eases toward white.
        if (mc.field_1765 instanceof class_3966 entityHit
                && entityHit.method_17782() != null) {
            class_1297 entity = entityHit.method_17782();
            boolean player = entity instanceof class_1657;
            // Flags are made exclusive here, matching classify's own order of player, then
            // hostile, then passive.
            boolean hostile = !player && entity instanceof class_1588;
            boolean passive = !player && !hostile && isPassive(entity);
            target = CrosshairLogic.classify(true, player, hostile, passive);
        }

        int goal = CrosshairLogic.colorFor(target);
        long now = System.nanoTime();
        // The first frame assumes 1/60 s; later gaps are capped at 0.1 s, so a long pause eases
        // about 70 % of the way (1 - e^-1.2) rather than snapping.
        double dt = lastFrameNanos == 0L ? (1.0D / 60.0D) : Math.min((now - lastFrameNanos) / 1e9D, 0.1D);
        lastFrameNanos = now;
        // At 60 fps the factor is about 0.18, so white to red moves green and blue from 255 to
        // about 224 in one frame.
        dynamicColor = CrosshairLogic.lerpArgb(dynamicColor, goal,
                CrosshairLogic.smoothingFactor(dt, CrosshairLogic.COLOR_TRANSITION_SPEED));
        return dynamicColor;
    }

    /**
     * Passive entities, plus water animals and golems looked up by class name
     * across the mapping layouts of different game versions.
     */
    private static boolean isPassive(class_1297 entity) {
        // Called only after the player and hostile checks fail, so an entity matching class_1588
        // and one of these still counts as hostile.
        return entity instanceof class_1296
                || entity instanceof class_1421
                || McCompat.isInstanceOf(entity,
                        "net.minecraft.world.entity.animal.WaterAnimal",
                        "net.minecraft.world.entity.animal.fish.WaterAnimal")
                || McCompat.isInstanceOf(entity,
                        "net.minecraft.world.entity.animal.IronGolem",
                        "net.minecraft.world.entity.animal.golem.IronGolem",
                        "net.minecraft.world.entity.monster.IronGolem")
                || McCompat.isInstanceOf(entity,
                        "net.minecraft.world.entity.animal.SnowGolem",
                        "net.minecraft.world.entity.animal.golem.SnowGolem",
                        "net.minecraft.world.entity.monster.SnowGolem");
    }

    private static void renderCross(class_332 gui, int cx, int cy, int size, int gap, int thick, int color) {
        // Each arm spans thick pixels across its axis, from cx - thick/2 to cx + thick/2 +
        // thick%2, so thick 3 spans cx-1 to cx+2; arms start gap px from centre and run size px
        // outward, top, bottom, left, then right.
        gui.method_25294(cx - thick / 2, cy - gap - size, cx + thick / 2 + thick % 2, cy - gap, color);
        gui.method_25294(cx - thick / 2, cy + gap, cx + thick / 2 + thick % 2, cy + gap + size, color);
        gui.method_25294(cx - gap - size, cy - thick / 2, cx - gap, cy + thick / 2 + thick % 2, color);
        gui.method_25294(cx + gap, cy - thick / 2, cx + gap + size, cy + thick / 2 + thick % 2, color);
    }

    private static void renderDot(class_332 gui, int cx, int cy, int radius, int color) {
        // A square of side 2 * radius centred on the point, not a round dot.
        gui.method_25294(cx - radius, cy - radius, cx + radius, cy + radius, color);
    }

    private static void renderCircle(class_332 gui, int cx, int cy, int radius, int thick, int color) {
        // 24 samples every 15 degrees on a circle of the given radius, each a thick-sized square;
        // the int casts truncate toward zero.
        for (int i = 0; i < 360; i += 15) {
            double rad = Math.toRadians(i);
            int x = cx + (int)(radius * Math.cos(rad));
            int y = cy + (int)(radius * Math.sin(rad));
            gui.method_25294(x - thick / 2, y - thick / 2, x + thick / 2 + thick % 2, y + thick / 2 + thick % 2, color);
        }
    }
}
