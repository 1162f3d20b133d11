package com.mivetix.mod.feature.fullbright;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * NightVision — apply the {@link MobEffects#NIGHT_VISION Night Vision} potion
 * effect to the local player each client tick so the world is brightened.
 *
 * <p>The effect is re-added every tick with a fixed duration, so it never
 * runs out while the feature is on.  An {@code applied} flag is kept so we
 * only remove the effect on disable when we were the ones who added it.</p>
 *
 * <p>Coordinates with {@link FullbrightFeature}: if fullbright owns the night
 * vision effect (mode {@link FullbrightMode#NIGHT_VISION}), this feature stands
 * down to avoid double-applying / double-removing.  That policy lives in
 * {@link #fullbrightOwnsEffect()}.</p>
 */
public class NightVisionFeature {

    private static final Logger log = LoggerFactory.getLogger(NightVisionFeature.class);

    /** Effect duration in ticks applied each refresh (30 s). */
    static final int DURATION_TICKS = 600;

    /** User-facing master toggle.  Defaults off. */
    private static volatile boolean enabled = false;

    /** True while we have applied (and own) the effect on the local player. */
    private static volatile boolean applied = false;

    public static boolean isEnabled() { return enabled; }

    /** Toggle on/off.  Turning off removes our effect immediately. */
    public static void setEnabled(boolean v) {
        // A repeated call with the same value returns here, so it neither logs again nor re-runs
        // the apply or remove step.
        if (enabled == v) return;
        enabled = v;
        // This has to come after the field is set, because onClientTick returns early while
        // enabled is false.
        if (v) onClientTick(); // apply without waiting a tick
        else removeOwnEffect();
        log.info("NightVision {}", v ? "enabled" : "disabled");
    }

    public static void toggle() { setEnabled(!enabled); }

    /** True when fullbright is enabled AND its mode is NIGHT_VISION — in that
     *  case fullbright owns the effect and we must not touch it. */
    static boolean fullbrightOwnsEffect() {
        return FullbrightFeature.isEnabled()
                && FullbrightFeature.getMode() == FullbrightMode.NIGHT_VISION;
    }

    // ------------------------------------------------------------------
    //  Per-tick application
    // ------------------------------------------------------------------

    public static void onClientTick() {
        if (!enabled) return;
        if (fullbrightOwnsEffect()) {
            // Fullbright is driving NIGHT_VISION; fully stand down.
            applied = false;
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return;
        try {
            // Re-adding refreshes the duration each tick.
            mc.player.addEffect(new MobEffectInstance(
                    MobEffects.NIGHT_VISION, DURATION_TICKS,
                    /* amplifier */ 0,
                    /* ambient   */ false,
                    /* particles */ true,
                    /* icon      */ true));
            applied = true;
        } catch (Throwable t) {
            log.warn("Night vision apply failed: {}", t.toString());
            // The field is written directly rather than through setEnabled, so no disable log is
            // written and the effect is not removed. A later setEnabled(true) tries again.
            enabled = false; // don't thrash a broken effect API
        }
    }

    /** Remove our effect from the player, but only if we added it. */
    private static void removeOwnEffect() {
        if (!applied) return;
        // The flag is cleared before the ownership check, so the effect is left with fullbright
        // and this feature no longer claims it.
        applied = false;
        if (fullbrightOwnsEffect()) return; // never strip fullbright's effect
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null) {
            try { mc.player.removeEffect(MobEffects.NIGHT_VISION); }
            catch (Throwable ignored) { /* best-effort */ }
        }
    }
}
