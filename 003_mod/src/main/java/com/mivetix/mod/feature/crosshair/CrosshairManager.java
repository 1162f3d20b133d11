package com.mivetix.mod.feature.crosshair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.compat.PassiveMobCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Custom crosshair rendering with multiple types and customizable properties.
 */
public class CrosshairManager {

    /**
     * Every dynamic value below is in GUI pixels; movement speed is in blocks per tick from
     * getDeltaMovement.
     */
    private static final Logger log = LoggerFactory.getLogger(CrosshairManager.class);

    /** Minimum allowed crosshair size in pixels. */
    public static final int SIZE_MIN = 2;
    /** Maximum allowed crosshair size in pixels. */
    public static final int SIZE_MAX = 24;
    /** Minimum allowed line thickness in pixels. */
    public static final int THICKNESS_MIN = 1;
    /** Maximum allowed line thickness in pixels. */
    public static final int THICKNESS_MAX = 6;
    /** Minimum allowed center gap in pixels. */
    public static final int GAP_MIN = 0;
    /** Maximum allowed center gap in pixels. */
    public static final int GAP_MAX = 16;

    /** Maximum dynamic gap expansion (px) applied while sprinting/moving. */
    public static final int EXPAND_MAX = 12;

    public enum CrosshairType {
        CROSS,
        DOT,
        CIRCLE,
        DYNAMIC
    }

    private static boolean enabled = false;
    private static CrosshairType type = CrosshairType.CROSS;
    private static int color = 0xFFFFFFFF;
    private static int size = 8;
    private static int thickness = 2;
    private static int gap = 4;
    private static boolean dot = false;
    private static boolean dynamicExpand = false;

    /** Current dynamic expansion amount (px), eased toward a movement-speed target. */
    private static volatile float expandAmount = 0f;

    /** Current dynamic tint color, ARGB. Eased toward the target each frame. */
    private static int dynamicColor = 0xFFFFFFFF;
    /** Last frame timestamp (ns) used to derive a real delta time for color smoothing. */
    private static long lastFrameNanos = 0L;

    /**
     * Returns whether the crosshair rendering is enabled.
     *
     * @return {@code true} if enabled
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether the crosshair rendering is enabled.
     *
     * @param value the state to apply
     */
    public static void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            // Reset dynamic state when turning off so the fade-back restarts cleanly.
            dynamicColor = 0xFFFFFFFF;
            // Zeroing the timestamp makes the next color step use the 1/60 s default instead of
            // the whole time the crosshair was off.
            lastFrameNanos = 0L;
            expandAmount = 0f;
        }
        log.info("Crosshair {}", value ? "enabled" : "disabled");
    }

    /** Toggles the crosshair on/off. */
    public static void toggle() {
        setEnabled(!enabled);
    }

    /**
     * Returns the current crosshair type.
     *
     * @return the active {@link CrosshairType}
     */
    public static CrosshairType getType() {
        return type;
    }

    /**
     * Sets the crosshair type.
     *
     * @param newType the type to apply
     */
    public static void setType(CrosshairType newType) {
        type = newType;
    }

    /**
     * Returns the crosshair color in ARGB format.
     *
     * @return ARGB color
     */
    public static int getColor() {
        return color;
    }

    /**
     * Sets the crosshair color in ARGB format.
     *
     * @param newColor ARGB color
     */
    public static void setColor(int newColor) {
        color = newColor;
    }

    /**
     * Returns the current crosshair size in pixels.
     *
     * @return the size
     */
    public static int getSize() {
        return size;
    }

    /**
     * Sets the crosshair size, clamped to {@link #SIZE_MIN}/{@link #SIZE_MAX}.
     *
     * @param newSize the requested size
     */
    public static void setSize(int newSize) {
        size = clamp(newSize, SIZE_MIN, SIZE_MAX);
    }

    /**
     * Returns the current line thickness in pixels.
     *
     * @return the thickness
     */
    public static int getThickness() {
        return thickness;
    }

    /**
     * Sets the line thickness, clamped to {@link #THICKNESS_MIN}/{@link #THICKNESS_MAX}.
     *
     * @param newThickness the requested thickness
     */
    public static void setThickness(int newThickness) {
        thickness = clamp(newThickness, THICKNESS_MIN, THICKNESS_MAX);
    }

    /**
     * Returns the current center gap size in pixels.
     *
     * @return the gap
     */
    public static int getGap() {
        return gap;
    }

    /**
     * Sets the center gap, clamped to {@link #GAP_MIN}/{@link #GAP_MAX}.
     *
     * @param newGap the requested gap
     */
    public static void setGap(int newGap) {
        gap = clamp(newGap, GAP_MIN, GAP_MAX);
    }

    /**
     * Returns whether the center dot is enabled.
     *
     * @return {@code true} if the dot is shown
     */
    public static boolean hasDot() {
        return dot;
    }

    /**
     * Sets whether the center dot is enabled.
     *
     * @param newDot {@code true} to enable the dot
     */
    public static void setDot(boolean newDot) {
        dot = newDot;
    }

    /**
     * Returns whether the dynamic gap expansion (speed-based) is enabled.
     *
     * @return {@code true} if enabled
     */
    public static boolean isDynamicExpand() {
        return dynamicExpand;
    }

    /**
     * Enables or disables the dynamic gap expansion that reacts to player movement speed.
     *
     * @param value {@code true} to enable
     */
    public static void setDynamicExpand(boolean value) {
        // Logs only on a real change, so repeated calls with the same value stay quiet.
        if (dynamicExpand != value) {
            log.info("Crosshair dynamic expand {}", value ? "enabled" : "disabled");
        }
        dynamicExpand = value;
        if (!value) {
            expandAmount = 0f;
        }
    }

    /** Toggles the dynamic gap expansion on/off. */
    public static void toggleDynamicExpand() {
        setDynamicExpand(!dynamicExpand);
    }

    /** @return the current rounded dynamic expansion amount in pixels. */
    public static int expandAmount() {
        return Math.round(expandAmount);
    }

    /**
     * Clamps a value between a minimum and maximum bound.
     *
     * @param value the value
     * @param min   the lower bound
     * @param max   the upper bound
     * @return the clamped value
     */
    private static int clamp(int value, int min, int max) {
        // If min were above max this would return min.
        return Math.max(min, Math.min(max, value));
    }

    /** Returns the currently displayed dynamic crosshair color (after smoothing). */
    public static int getDynamicColor() {
        return dynamicColor;
    }

    /**
     * Renders the crosshair at the given center position.
     *
     * @param gui     the graphics context
     * @param centerX the center X coordinate
     * @param centerY the center Y coordinate
     */
    public static void render(GuiGraphics gui, int centerX, int centerY) {
        if (!enabled) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        int actualGap = gap;
        int actualSize = size;
        int renderColor = color;

        // DYNAMIC type: adjust gap based on movement, and tint by target entity.
        if (type == CrosshairType.DYNAMIC) {
            // Only horizontal speed counts, so jumping or falling does not widen the gap.
            double vel = mc.player != null
                ? mc.player.getDeltaMovement().horizontalDistance() : 0;
            // Truncated, not rounded: 0.28 blocks/tick adds (int) 5.6 = 5 px. This stacks with the
            // dynamic-expand offset below when both are on.
            actualGap += (int)(vel * 20);
            renderColor = computeDynamicColor(mc);
        }

        // Dynamic expand: widen the gap smoothly while moving/sprinting.
        if (dynamicExpand) {
            // The target reaches EXPAND_MAX at 0.3 blocks/tick: 0.15 gives 0.5 * 12 = 6 px.
            float vel = mc.player != null
                ? (float) mc.player.getDeltaMovement().horizontalDistance() : 0f;
            // Normalize against 0.3 blocks/tick; clamp to [0,1].
            float target = Math.min(vel / 0.3f, 1f) * EXPAND_MAX;
            // Exponential ease toward the target instead of snapping (smooth out/in).
            expandAmount += (target - expandAmount) * 0.25f;
            // Each call closes a quarter of the remaining distance (0 toward 12 gives 3, 5.25,
            // 6.94, ...). Without this snap the value would approach the target forever and never
            // settle.
            if (Math.abs(target - expandAmount) < 0.05f) {
                expandAmount = target;
            }
            actualGap += Math.round(expandAmount);
        } else if (expandAmount != 0f) {
            // Clears any leftover expansion so a later re-enable starts from zero.
            expandAmount = 0f; // reset immediately when toggled off
        }

        // Gap never goes negative.
        actualGap = Math.max(0, actualGap);

        // Convert color to ARGB int
        int a = (renderColor >> 24) & 0xFF;
        int r = (renderColor >> 16) & 0xFF;
        int g = (renderColor >> 8) & 0xFF;
        int b = renderColor & 0xFF;
        int argb = (a << 24) | (r << 16) | (g << 8) | b;

        // CROSS and DYNAMIC draw the same shape with the adjusted gap. CIRCLE uses size as its
        // radius and ignores the gap. DOT ignores both and uses thickness + 1 as its half-width.
        switch (type) {
            case CROSS:
                renderCross(gui, centerX, centerY, actualSize, actualGap, thickness, argb);
                break;
            case DOT:
                renderDot(gui, centerX, centerY, thickness + 1, argb);
                break;
            case CIRCLE:
                renderCircle(gui, centerX, centerY, actualSize, thickness, argb);
                break;
            case DYNAMIC:
                renderCross(gui, centerX, centerY, actualSize, actualGap, thickness, argb);
                break;
        }

        // Center dot (if enabled and not already a dot type)
        if (dot && type != CrosshairType.DOT) {
            // A radius of 2 gives a 4x4 square, drawn over the shape in the same color.
            renderDot(gui, centerX, centerY, 2, argb);
        }
    }

    /**
     * Classifies the entity under the crosshair, maps it to a target color, and eases
     * {@link #dynamicColor} toward that target with frame-rate independent exponential smoothing
     * so hover transitions fade smoothly both in and back out.
     *
     * @param mc the Minecraft client
     * @return the ARGB color to render this frame
     */
    private static int computeDynamicColor(Minecraft mc) {
        CrosshairLogic.TargetType target = CrosshairLogic.TargetType.NONE;
        HitResult hit = mc.hitResult;
        if (hit instanceof EntityHitResult ehr && ehr.getEntity() != null) {
            Entity entity = ehr.getEntity();
            boolean player = entity instanceof Player;
            // Player is tested first, then hostile, then passive, so the flags are mutually
            // exclusive in that priority.
            boolean hostile = !player && entity instanceof Monster;
            boolean passive = !player && !hostile && isPassive(entity);
            target = CrosshairLogic.classify(true, player, hostile, passive);
        }
        int goal = CrosshairLogic.colorFor(target);

        long now = System.nanoTime();
        // The first frame after a reset assumes 1/60 s. Longer gaps are capped at 0.1 s so a stall
        // cannot jump straight to the goal color.
        double dt = lastFrameNanos == 0L ? 1.0 / 60.0 : Math.min((now - lastFrameNanos) / 1_000_000_000.0, 0.1);
        lastFrameNanos = now;

        // The rate is 12 per second; dynamicColor persists between frames, so leaving a target
        // fades back rather than snapping.
        dynamicColor = CrosshairLogic.lerpArgb(dynamicColor, goal,
            CrosshairLogic.smoothingFactor(dt, 12.0));
        return dynamicColor;
    }

    /** A mob is "passive" if it is an ageable mob, an ambient creature, or passive per the version compat check. */
    private static boolean isPassive(Entity entity) {
        return entity instanceof AgeableMob
            || entity instanceof AmbientCreature
            || PassiveMobCompat.versionPassive(entity);
    }

    /**
     * Renders a cross (+) shape.
     *
     * @param gui        the graphics context
     * @param cx         the center X
     * @param cy         the center Y
     * @param size       the length of each arm
     * @param gap        the center gap
     * @param thick      the line thickness
     * @param color      the ARGB color
     */
    private static void renderCross(GuiGraphics gui, int cx, int cy, int size,
                                     int gap, int thick, int color) {
        // Vertical arms
        gui.fill(cx - thick / 2, cy - gap - size,
                 cx + thick / 2 + thick % 2, cy - gap, color);
        // thick / 2 + thick % 2 keeps the bar exactly thick pixels wide: with thick 3 it spans
        // cx-1 to cx+2, so the odd pixel falls right of center. Each arm runs from gap to gap +
        // size away from the center.
        gui.fill(cx - thick / 2, cy + gap,
                 cx + thick / 2 + thick % 2, cy + gap + size, color);

        // Horizontal arms
        gui.fill(cx - gap - size, cy - thick / 2,
                 cx - gap, cy + thick / 2 + thick % 2, color);
        // The horizontal arms use the same split, so the odd pixel falls below center.
        gui.fill(cx + gap, cy - thick / 2,
                 cx + gap + size, cy + thick / 2 + thick % 2, color);
    }

    /**
     * Renders a filled dot.
     *
     * @param gui   the graphics context
     * @param cx    the center X
     * @param cy    the center Y
     * @param radius the radius in pixels
     * @param color the ARGB color
     */
    private static void renderDot(GuiGraphics gui, int cx, int cy,
                                   int radius, int color) {
        // The square is 2 * radius wide: a DOT with thickness 2 gets radius 3, a 6x6 square.
        gui.fill(cx - radius, cy - radius, cx + radius, cy + radius, color);
    }

    /**
     * Renders a circle outline.
     *
     * @param gui    the graphics context
     * @param cx     the center X
     * @param cy     the center Y
     * @param radius the radius in pixels
     * @param thick  the line thickness
     * @param color  the ARGB color
     */
    private static void renderCircle(GuiGraphics gui, int cx, int cy,
                                      int radius, int thick, int color) {
        // Approximate circle with small square dots
        int segments = 24;
        // 360 / 24 gives a 15 degree step, so 24 dots. The (int) casts truncate toward zero, which
        // pulls points slightly inward on the negative side.
        for (int i = 0; i < 360; i += 360 / segments) {
            double rad = Math.toRadians(i);
            int x = cx + (int)(radius * Math.cos(rad));
            int y = cy + (int)(radius * Math.sin(rad));
            gui.fill(x - thick / 2, y - thick / 2,
                    x + thick / 2 + thick % 2, y + thick / 2 + thick % 2, color);
        }
    }
}
