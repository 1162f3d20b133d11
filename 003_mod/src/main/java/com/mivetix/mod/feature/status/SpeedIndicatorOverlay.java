package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * SpeedIndicatorOverlay — shows the player's current horizontal movement speed in blocks
 * per second, together with whether they are moving.
 *
 * <p>On each sample the player's horizontal velocity (distance per tick on the X/Z plane)
 * is converted to blocks per second and exponentially smoothed so the readout does not
 * flicker. Hidden when no player is loaded; the sample decays back to 0 once the player
 * stops.
 *
 * <p>All text draws go through {@link DrawStringCompat}.
 */
public final class SpeedIndicatorOverlay {

    private static final Logger log = LoggerFactory.getLogger(SpeedIndicatorOverlay.class);

    /** Minecraft runs at 20 ticks / second. */
    private static final float TICKS_PER_SECOND = 20f;

    /** EMA weight applied to each new per-tick sample (0 = frozen, 1 = no smoothing). */
    private static final float SMOOTHING = 0.35f;

    /** Whether the overlay should be drawn. */
    private static boolean enabled = false;

    /** Smoothed horizontal speed in blocks per second. */
    private static volatile float smoothedBps = 0f;

    private SpeedIndicatorOverlay() {}

    public static boolean isEnabled() {
        return enabled;
    }

    /** Set whether the overlay renders; disabling resets the reading. */
    public static void setEnabled(boolean value) {
        enabled = value;
        // Disabling clears the average, so re-enabling starts from 0.
        if (!value) smoothedBps = 0f;
        log.info("SpeedIndicator {}", value ? "enabled" : "disabled");
    }

    /** Toggle the overlay. */
    public static void toggle() {
        setEnabled(!enabled);
    }

    /** Smoothed horizontal speed in blocks per second (0 when idle / no player). */
    public static float blocksPerSecond() {
        return smoothedBps;
    }

    /**
     * Fold the player's current horizontal velocity into the exponential moving average.
     * Called from {@link #render} even when the overlay is disabled, so toggling has no
     * first-open jump.
     */
    public static void sample() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) {
            // With no player the reading drops to 0 instead of holding a stale speed.
            smoothedBps = 0f;
            return;
        }
        // Only the X/Z length of the per-tick motion is used, so jumping and falling add nothing.
        double dx = mc.player.getDeltaMovement().horizontalDistance();
        // 0.28 blocks per tick × 20 gives 5.6 b/s.
        float raw = (float) (dx * TICKS_PER_SECOND);
        // Each sample moves 35% of the way to the new value. Starting from 0 with raw 5.6, the
        // first result is 1.96.
        smoothedBps += (raw - smoothedBps) * SMOOTHING;
        // Without this snap the average would only approach 0 and never reach it.
        if (smoothedBps < 0.05f) smoothedBps = 0f; // snap to rest once basically stopped
    }

    /**
     * Draw the speed line at screen-relative (x, y). The color tracks motion: white while
     * moving, a dull gray while stationary (so an idle player still sees the reading).
     */
    public static void render(GuiGraphics gui, int x, int y) {
        // Sampling runs before the enabled check, so the average is already current when the
        // overlay is shown.
        sample();
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // The threshold sits above the 0.05 snap, so readings between 0.05 and 0.1 still draw
        // gray.
        boolean moving = smoothedBps > 0.1f;
        String text = ChatFormatting.GRAY + "\u00BB " + ChatFormatting.WHITE
                + String.format(Locale.ROOT, "%.1f", smoothedBps)
                + " " + ChatFormatting.GRAY + "b/s";
        int color = moving ? 0xFFFFFFFF : 0xFF6B7280;
        DrawStringCompat.draw(gui, mc.font, text, x, y, color);
    }
}
