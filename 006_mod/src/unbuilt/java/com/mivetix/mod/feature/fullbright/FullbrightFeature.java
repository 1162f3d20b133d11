package com.mivetix.mod.feature.fullbright;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.modmenu.FeatureRegistry;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_310;

/**
 * Fullbright state with mode switching.
 * GAMMA: raises the gamma option to 16.0, restored on disable.
 * NIGHT_VISION: applies NV effect each tick while active and enabled.
 * Mode is persisted to FeatureRegistry key "fullbright_mode" (default "gamma").
 */
public class FullbrightFeature {
    private static final Logger log = LoggerFactory.getLogger(FullbrightFeature.class);

    public static final String VALUE_KEY = "fullbright_mode";
    private static final double GAMMA_VALUE = 16.0;
    private static final int NIGHT_VISION_DURATION_TICKS = 600;

    private static boolean enabled = false;
    private static double previousGamma = 1.0;
    private static boolean nightVisionApplied = false;

    public static boolean isEnabled() { return enabled; }

    /** Current mode from FeatureRegistry (default GAMMA). Never null. */
    public static FullbrightMode getMode() {
        // Unknown or malformed stored ids resolve to GAMMA through fromId.
        return FullbrightMode.fromId(FeatureRegistry.getValue(VALUE_KEY, FullbrightMode.GAMMA.id()));
    }

    /** Sets the mode. If currently enabled: undoes old effect, applies new. */
    public static void setMode(FullbrightMode mode) {
        FullbrightMode resolved = mode == null ? FullbrightMode.GAMMA : mode;
        if (enabled) undoCurrentVisuals();
        FeatureRegistry.setValue(VALUE_KEY, resolved.id());
        log.info("Fullbright mode: {}", resolved.displayName());
        if (enabled) {
            applyCurrentVisuals();
        }
    }

    /** Cycles GAMMA→NV→GAMMA. Returns new mode. */
    public static FullbrightMode cycleMode() {
        // Reads the mode back from FeatureRegistry, so the result matches what getMode reports.
        setMode(getMode().cycle());
        return getMode();
    }

    public static void setEnabled(boolean value) {
        class_310 mc = class_310.method_1551();
        // Ignored until method_1551() and field_1690 are available; enabled stays unchanged, so a
        // later call can retry.
        if (mc == null || mc.field_1690 == null) return;
        if (value == enabled) return;
        enabled = value;
        if (value) {
            applyCurrentVisuals();
        } else {
            undoCurrentVisuals();
        }
        log.info("Fullbright {} ({})", value ? "enabled" : "disabled", getMode().displayName());
    }

    public static void toggle() { setEnabled(!enabled); }

    private static void applyCurrentVisuals() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1690 == null) return;
        if (getMode() == FullbrightMode.GAMMA) {
            // Captured on every gamma apply and written back by undoCurrentVisuals; 1.0 is used if
            // no capture happened first.
            previousGamma = mc.field_1690.method_42473().method_41753();
            mc.field_1690.method_42473().method_41748(GAMMA_VALUE);
        } else {
            // NV: immediately apply (don't wait for next tick)
            nightVisionApplied = false;
            // onClientTick sets nightVisionApplied only when field_1724 exists, so the flag stays
            // false otherwise.
            onClientTick();
        }
    }

    private static void undoCurrentVisuals() {
        class_310 mc = class_310.method_1551();
        if (getMode() == FullbrightMode.GAMMA) {
            if (mc != null && mc.field_1690 != null) {
                mc.field_1690.method_42473().method_41748(previousGamma);
            }
        } else {
            // NIGHT_VISION
            removeNightVision();
        }
    }

    /**
     * Per-client-tick hook. NV mode: re-apply effect if enabled+mode=NV.
     * GAMMA mode: no-op.
     */
    public static void onClientTick() {
        if (!enabled) return;
        if (getMode() != FullbrightMode.NIGHT_VISION) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        // Re-added every tick with a 600-tick duration, so the effect is refreshed long before it
        // runs out while enabled.
        class_1293 inst = new class_1293(
            class_1294.field_5925,
            NIGHT_VISION_DURATION_TICKS,
            0,     // amplifier
            false, // ambient
            true,  // showParticles
            true   // showIcon
        );
        mc.field_1724.method_6092(inst);
        nightVisionApplied = true;
    }

    private static void removeNightVision() {
        // Only removes the effect after this class has added one; otherwise field_1724's effects
        // are left alone.
        if (!nightVisionApplied) return;
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1724 != null) {
            mc.field_1724.method_6016(class_1294.field_5925);
        }
        nightVisionApplied = false;
    }
}
