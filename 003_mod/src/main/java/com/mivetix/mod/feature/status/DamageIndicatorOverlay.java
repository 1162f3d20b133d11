package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * DamageIndicatorOverlay — flashes the amount of health lost when you take a hit.
 *
 * <p>It tracks {@link Minecraft#player} health between samples: when health drops it
 * records the drop amount and when it happened, then renders a red "-N.N HP" line that
 * fades out over 1.5 seconds.
 *
 * <p>The fade is computed from a wall-clock timer so it is smooth regardless of frame rate.
 * All text draws go through {@link DrawStringCompat}.
 */
public final class DamageIndicatorOverlay {

    private static final Logger log = LoggerFactory.getLogger(DamageIndicatorOverlay.class);

    /** How long the damage number stays on screen after taking a hit. */
    private static final long FLASH_MS = 1500L;

    private static boolean enabled = false;

    /** Last sampled player health, or negative when not yet sampled / not in a world. */
    private static volatile float lastHealth = -1.0f;
    /** Damage taken on the most recent drop. */
    private static volatile float lastDamage = 0f;
    /** Wall-clock ms of the most recent drop, or 0 when there has been none to show. */
    private static volatile long lastDamageAt = 0L;

    private DamageIndicatorOverlay() {}

    /** Whether the overlay should be drawn. */
    public static boolean isEnabled() {
        return enabled;
    }

    /** Enable/disable the overlay. */
    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("DamageIndicator {}", value ? "enabled" : "disabled");
    }

    /** Toggle from the keybind. */
    public static void toggle() {
        setEnabled(!enabled);
    }

    /** The most recent damage amount. Zero before any hit is registered. */
    public static float lastDamageAmount() {
        return lastDamage;
    }

    /** Wall-clock ms since the last recorded damage hit, or {@link Long#MAX_VALUE} when none. */
    public static long timeSinceDamageMs() {
        long at = lastDamageAt;
        // 0 marks "no hit yet". Returning MAX_VALUE keeps age above FLASH_MS, so nothing flashes.
        return at == 0L ? Long.MAX_VALUE : System.currentTimeMillis() - at;
    }

    /**
     * Sample the player's health and, on a drop, record the damage amount and stamp the
     * flash timer. Called every frame from {@link #render}; cheap and safe even when this
     * overlay is disabled (it just keeps the baseline fresh so the first drop after enabling
     * is measured against a current baseline).
     */
    public static void track() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) {
            // A negative value makes the next sample a fresh baseline, so joining a world never
            // counts as a hit.
            lastHealth = -1.0f;   // re-baseline when entering a world
            return;
        }
        float health = mc.player.getHealth();
        // The first sample only sets the baseline, so no damage is recorded for it.
        if (lastHealth < 0) {
            lastHealth = health; // first sample — just record the baseline
        } else if (health < lastHealth) {
            // Health 20 to 14.5 records 5.5. Each drop replaces the previous amount rather than
            // adding to it. A rise in health only moves the baseline.
            lastDamage = lastHealth - health;
            lastDamageAt = System.currentTimeMillis();
        }
        // The baseline always follows the latest health, so each drop is measured from the
        // previous sample.
        lastHealth = health;
    }

    /**
     * Sample the player's health (always) and, only when enabled, draw the damage number
     * at screen-relative (x, y).
     */
    public static void render(GuiGraphics gui, int x, int y) {
        // Sampling runs before the enabled check, so the baseline stays current while hidden.
        track();
        if (!enabled) return;
        long age = timeSinceDamageMs();
        if (age > FLASH_MS || lastDamage <= 0) return;
        // linear fade out over FLASH_MS
        float fade = 1.0f - (age / (float) FLASH_MS);
        int alpha = (int) (0xFF * Math.max(0f, Math.min(1f, fade)));
        // ARGB, with the faded alpha in the top byte over a fixed red.
        int color = (alpha << 24) | 0xEF4444;
        String text = ChatFormatting.RED + "-"
                + String.format(Locale.ROOT, "%.1f", lastDamage) + " HP";
        DrawStringCompat.draw(gui, Minecraft.getInstance().font, text, x, y, color);
    }
}
