package com.mivetix.mod.feature.fullbright;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.modmenu.FeatureRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Fullbright: maximum brightness, either by gamma modification or by a night
 * vision effect.
 *
 * Modes:
 *   - GAMMA: override Options.gamma to 16.0 while enabled, restore on disable.
 *   - NIGHT_VISION: apply the night vision effect for 600 ticks, repeat each tick.
 */
public class FullbrightFeature {
    private static final Logger log = LoggerFactory.getLogger(FullbrightFeature.class);

    public static final String VALUE_KEY = "fullbright_mode";

    /** Gamma value used in GAMMA mode. */
    private static final double GAMMA_VALUE = 16.0;

    /** Night-vision effect duration in ticks. Re-applied on every client tick. */
    private static final int NIGHT_VISION_DURATION_TICKS = 600;

    private static boolean enabled = false;
    private static double previousGamma = 1.0;
    private static boolean nightVisionApplied = false;

    public static boolean isEnabled() { return enabled; }

    public static FullbrightMode getMode() {
        return FullbrightMode.fromId(
            FeatureRegistry.getValue(VALUE_KEY, FullbrightMode.GAMMA.id()));
    }

    public static void setMode(FullbrightMode mode) {
        // A null mode is stored as GAMMA, so the stored value is never null.
        FullbrightMode resolved = (mode == null) ? FullbrightMode.GAMMA : mode;
        if (enabled) {
            // Tear down the old mode before the new one is stored.
            undoCurrentVisuals();
        }
        FeatureRegistry.setValue(VALUE_KEY, resolved.id());
        log.info("Fullbright mode: {}", resolved.displayName());
        if (enabled) {
            // Set up the new mode.
            applyCurrentVisuals();
        }
    }

    public static FullbrightMode cycleMode() {
        setMode(getMode().cycle());
        return getMode();
    }

    /**
     * Enable / disable fullbright. Only flips the flag if the Minecraft client
     * instance or its options are not available.
     */
    public static void setEnabled(boolean enable) {
        Minecraft mc = Minecraft.getInstance();
        boolean clientReady = (mc != null) && (mc.options != null);

        if (!clientReady) {
            // Headless: just flip the flag.
            enabled = enable;
            log.info("Fullbright {} (headless)", enable ? "enabled" : "disabled");
            return;
        }

        // Repeat calls do nothing, so a second enable cannot overwrite previousGamma with 16.0.
        if (enable == enabled) return;
        enabled = enable;

        if (enable) {
            applyCurrentVisuals();
        } else {
            undoCurrentVisuals();
        }
        log.info("Fullbright {} ({})", enable ? "enabled" : "disabled", getMode().displayName());
    }

    public static void toggle() { setEnabled(!enabled); }

    private static void applyCurrentVisuals() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.options == null) return;
        if (getMode() == FullbrightMode.GAMMA) {
            // Capture the player's gamma before overriding it, so that disabling restores it.
            previousGamma = mc.options.gamma().get();
            mc.options.gamma().set(GAMMA_VALUE);
        } else {
            // Clear the flag so it only becomes true if the effect is really added. That needs a
            // player; without one, onClientTick returns early.
            nightVisionApplied = false;
            // Try to apply immediately; onClientTick re-applies it on each tick
            onClientTick();
        }
    }

    private static void undoCurrentVisuals() {
        Minecraft mc = Minecraft.getInstance();
        if (getMode() == FullbrightMode.GAMMA) {
            if (mc != null && mc.options != null) {
                mc.options.gamma().set(previousGamma);
            }
        } else {
            removeNightVision();
        }
    }

    /**
     * Called every client tick. While enabled in NIGHT_VISION mode the effect
     * is re-applied so that it never expires.
     */
    public static void onClientTick() {
        if (!enabled) return;
        if (getMode() != FullbrightMode.NIGHT_VISION) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) return;

        // Always (re-)apply so the duration resets every tick.
        MobEffectInstance night = new MobEffectInstance(
            MobEffects.NIGHT_VISION,
            NIGHT_VISION_DURATION_TICKS,
            /* amplifier */ 0,
            /* ambient    */ false,
            /* visible    */ true,
            /* show icon  */ true);
        // Re-adding every tick keeps the 600-tick duration near full, so the effect never runs out
        // while enabled.
        mc.player.addEffect(night);
        nightVisionApplied = true;
    }

    private static void removeNightVision() {
        // Only remove night vision if this class added it since the last removal.
        if (!nightVisionApplied) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.player != null) {
            mc.player.removeEffect(MobEffects.NIGHT_VISION);
        }
        nightVisionApplied = false;
    }
}
