/*
 * Draws a configurable crosshair around a given screen point, with every setting kept in static
 * fields that the setters clamp and render reads. render is meant to run once per frame. It starts
 * from the configured gap, size and color, lets DYNAMIC mode widen the gap by speed and tint it by
 * the entity under the crosshair, and lets dynamicExpand add a smoothed extra gap. It then
 * dispatches to renderCross, renderDot or renderCircle. The smoothed state (expandAmount,
 * dynamicColor, lastFrameNanos) advances only inside render, and setEnabled(false) resets it.
 */
package com.mivetix.mod.feature.crosshair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1421;
import net.minecraft.class_1439;
import net.minecraft.class_1473;
import net.minecraft.class_1480;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;

/**
 * 准星管理器
 * 自定义准星渲染
 */
public class CrosshairManager {

    private static final Logger log = LoggerFactory.getLogger(CrosshairManager.class);

    public enum CrosshairType {
        CROSS,    // 十字
        DOT,      // 点
        CIRCLE,   // 圆圈
        DYNAMIC   // 动态（根据移动变化）
    }

    // 限幅边界
    public static final int SIZE_MIN = 2;
    public static final int SIZE_MAX = 24;
    public static final int THICKNESS_MIN = 1;
    public static final int THICKNESS_MAX = 6;
    public static final int GAP_MIN = 0;
    public static final int GAP_MAX = 16;
    /** 动态扩散最大额外间隙（像素）。 */
    public static final int EXPAND_MAX = 12;

    /**
     * Starts disabled, so render draws nothing until setEnabled(true).
     */
    private static boolean enabled = false;
    private static CrosshairType type = CrosshairType.CROSS;
    private static int color = 0xFFFFFFFF;
    private static int size = 8;
    private static int thickness = 2;
    private static int gap = 4;
    private static boolean dot = false;
    // 开启后准星随移动速度动态扩散、收敛，而不是固定开口。
    private static boolean dynamicExpand = false;

    // 动态扩散：当前已平滑的额外间隙（像素）。
    private static volatile float expandAmount = 0.0F;

    /** 动态变色：当前准星颜色（ARGB），按目标类型平滑过渡。 */
    private static int dynamicColor = 0xFFFFFFFF;
    /** 上一帧的纳秒时间戳，用于计算平滑插值的帧间隔 dtSeconds。 */
    private static long lastFrameNanos = 0L;

    public static boolean isEnabled() { return enabled; }
    /**
     * Logs on every call, even when the value is unchanged, unlike setDynamicExpand.
     */
    public static void setEnabled(boolean v) {
        enabled = v;
        if (!v) {
            // 禁用时清除动态状态，避免残留值在重新启用时延续。
            dynamicColor = 0xFFFFFFFF;
            lastFrameNanos = 0L;
            expandAmount = 0.0F;
        }
        log.info("Crosshair {}", v ? "enabled" : "disabled");
    }
    public static void toggle() { setEnabled(!enabled); }

    public static CrosshairType getType() { return type; }
    public static void setType(CrosshairType t) { type = t; }

    public static int getColor() { return color; }
    public static void setColor(int c) { color = c; }

    public static int getSize() { return size; }
    /**
     * Out-of-range values are pinned rather than rejected: setSize(30) stores 24 and setGap(-3)
     * stores 0.
     */
    public static void setSize(int s) { size = clamp(s, SIZE_MIN, SIZE_MAX); }

    public static int getThickness() { return thickness; }
    public static void setThickness(int t) { thickness = clamp(t, THICKNESS_MIN, THICKNESS_MAX); }

    public static int getGap() { return gap; }
    public static void setGap(int g) { gap = clamp(g, GAP_MIN, GAP_MAX); }

    public static boolean hasDot() { return dot; }
    public static void setDot(boolean d) { dot = d; }

    public static boolean isDynamicExpand() { return dynamicExpand; }

    public static void setDynamicExpand(boolean v) {
        if (dynamicExpand != v) {
            log.info("Crosshair dynamic expand {}", v ? "enabled" : "disabled");
        }
        dynamicExpand = v;
        if (!v) expandAmount = 0.0F; // 关闭时收回，避免残留扩散
    }

    public static void toggleDynamicExpand() { setDynamicExpand(!dynamicExpand); }

    /** 当前动态扩散的额外间隙（像素，四舍五入）。 */
    public static int expandAmount() {
        // Rounds half up, so a stored 5.5 reports 6.
        return Math.round(expandAmount);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    public static int getDynamicColor() { return dynamicColor; }

    /** 渲染准星到屏幕中心。 */
    public static void render(class_332 gui, int centerX, int centerY) {
        if (!enabled) return;

        var mc = class_310.method_1551();

        // 动态模式：根据移动速度和瞄准目标变化准星。
        int actualGap = gap;
        int actualSize = size;
        int renderColor = color;

        if (type == CrosshairType.DYNAMIC) {
            // Each unit of the method_37267 length adds 20 pixels, truncated: 0.15 gives +3.
            double vel = mc.field_1724 != null ? mc.field_1724.method_18798().method_37267() : 0;
            actualGap += (int)(vel * 20);
            // dynamic 模式下颜色随准星下方目标动态变化（按 CrosshairLogic 分类）。
            renderColor = computeDynamicColor(mc);
        }

        // 动态扩散：按水平速度把间隙外扩，停下后收回。
        if (dynamicExpand) {
            float vel = mc.field_1724 != null ? (float) mc.field_1724.method_18798().method_37267() : 0f;
            // 速度越快扩得越开（封顶），再用指数平滑追赶目标，避免生硬跳变。
            float target = Math.min(vel / 0.3f, 1.0f) * EXPAND_MAX;
            // Each render call closes a quarter of the remaining distance, so this easing depends
            // on frame rate, unlike the dt-based color. From 0 toward a target of 6 it goes 1.5,
            // then 2.625, then about 3.47.
            expandAmount += (target - expandAmount) * 0.25f;
            // 足够接近时直接落定
            if (Math.abs(target - expandAmount) < 0.05f) expandAmount = target;
            // This adds on top of any DYNAMIC-mode increase, so both can widen the same gap.
            actualGap += Math.round(expandAmount);
        } else if (expandAmount != 0f) {
            // 关闭动态扩散时收回残留间隙。
            expandAmount = 0f;
        }
        // Keeps the arm offsets from crossing the center if the gap ever comes out negative.
        actualGap = Math.max(0, actualGap);

        // 0xAARRGGBB → 0xAARRGGBB
        int a = (renderColor >> 24) & 0xFF;
        int r = (renderColor >> 16) & 0xFF;
        int g = (renderColor >> 8) & 0xFF;
        int b = renderColor & 0xFF;
        int argb = (a << 24) | (r << 16) | (g << 8) | b;

        switch (type) {
            case CROSS -> renderCross(gui, centerX, centerY, actualSize, actualGap, thickness, argb);
            // DOT ignores size and gap: thickness 2 gives radius 3, which is a 6 by 6 square.
            case DOT -> renderDot(gui, centerX, centerY, thickness + 1, argb);
            // CIRCLE takes size as its radius and never reads the gap, so dynamicExpand has no
            // visible effect on it.
            case CIRCLE -> renderCircle(gui, centerX, centerY, actualSize, thickness, argb);
            case DYNAMIC -> {
                // dynamic 模式下同 CROSS（actualGap 已含动态扩展）
                renderCross(gui, centerX, centerY, actualSize, actualGap, thickness, argb);
            }
            default -> {
            }
        }

        // 可选中心点
        if (dot && type != CrosshairType.DOT) {
            // The fixed radius of 2 gives a 4 by 4 square. It is skipped for DOT, which already
            // draws its own dot.
            renderDot(gui, centerX, centerY, 2, argb);
        }
    }

    private static int computeDynamicColor(class_310 mc) {
        CrosshairLogic.TargetType target = CrosshairLogic.TargetType.NONE;
        class_239 hit = mc.field_1765;
        // Any other hit, or an entity hit with no entity, leaves the target as NONE.
        if (hit instanceof class_3966 entityHit && entityHit.method_17782() != null) {
            boolean hitEntity = true;
            class_1297 entity = entityHit.method_17782();
            boolean isPlayer = entity instanceof class_1657;
            // Players are tested first, so at most one of the three flags is true when
            // CrosshairLogic.classify sees them.
            boolean isHostile = !isPlayer && entity instanceof class_1588;
            boolean isPassive = !isPlayer && !isHostile && isPassive(entity);
            target = CrosshairLogic.classify(hitEntity, isPlayer, isHostile, isPassive);
        }
        int goal = CrosshairLogic.colorFor(target);

        // dt 平滑：纳秒→秒，封顶避免切回窗口/超低帧率后瞬跳。
        long now = System.nanoTime();
        // The first frame after a reset assumes 1/60 s, and later gaps are capped at 0.1 s.
        // lastFrameNanos advances only in DYNAMIC mode, so returning to DYNAMIC after a while
        // starts from the 0.1 s cap.
        double dt = lastFrameNanos == 0L ? 1.0 / 60.0 : Math.min((now - lastFrameNanos) / 1_000_000_000.0, 0.1);
        lastFrameNanos = now;

        dynamicColor = CrosshairLogic.lerpArgb(dynamicColor, goal, CrosshairLogic.smoothingFactor(dt, 12.0));
        return dynamicColor;
    }

    /** 哪些是被动生物（用于变色分类）。 */
    private static boolean isPassive(class_1297 entity) {
        // An entity matching any of these five types counts as passive. The test runs only after
        // the class_1657 and class_1588 checks have failed.
        return entity instanceof class_1296
            || entity instanceof class_1421
            || entity instanceof class_1480
            || entity instanceof class_1439
            || entity instanceof class_1473;
    }

    /**
     * Each arm spans from gap to gap + size pixels away from the center. Splitting the thickness
     * into thick / 2 before the center and thick / 2 + thick % 2 after it keeps odd widths exact:
     * thick 3 covers cx - 1 to cx + 2.
     */
    private static void renderCross(class_332 gui, int cx, int cy, int size, int gap, int thick, int color) {
        // 上
        gui.method_25294(cx - thick / 2, cy - gap - size, cx + thick / 2 + (thick % 2), cy - gap, color);
        // 下
        gui.method_25294(cx - thick / 2, cy + gap, cx + thick / 2 + (thick % 2), cy + gap + size, color);
        // 左
        gui.method_25294(cx - gap - size, cy - thick / 2, cx - gap, cy + thick / 2 + (thick % 2), color);
        // 右
        gui.method_25294(cx + gap, cy - thick / 2, cx + gap + size, cy + thick / 2 + (thick % 2), color);
    }

    private static void renderDot(class_332 gui, int cx, int cy, int radius, int color) {
        gui.method_25294(cx - radius, cy - radius, cx + radius, cy + radius, color);
    }

    /**
     * Places 24 small squares at 15-degree steps. The int casts truncate toward zero, so with
     * radius 8 the 0-degree point lands at (cx + 8, cy).
     */
    private static void renderCircle(class_332 gui, int cx, int cy, int radius, int thick, int color) {
        // 简单圆圈用点阵模拟
        for (int i = 0; i < 360; i += 15) {
            double rad = Math.toRadians(i);
            int x = cx + (int)(radius * Math.cos(rad));
            int y = cy + (int)(radius * Math.sin(rad));
            gui.method_25294(x - thick / 2, y - thick / 2,
                    x + thick / 2 + (thick % 2), y + thick / 2 + (thick % 2), color);
        }
    }
}
