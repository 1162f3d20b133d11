/*
 * After the camera finishes its per-frame setup, replaces its rotation with the freelook yaw and
 * pitch whenever FreelookFeature reports active. The rotation setter is looked up by reflection on
 * first use and cached in a static field for later frames. Each frame advances the freelook
 * animation before the angles are read, and any failure is logged instead of being thrown into
 * rendering.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.feature.freelook.FreelookFeature;

import java.lang.reflect.Method;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public class FreelookMixin {
    private static final Logger log = LoggerFactory.getLogger(FreelookMixin.class);
    /**
     * Null until the first active frame resolves it; if lookup fails it stays null, so the lookup
     * is retried on every active frame.
     */
    private static Method setRotationMethod;

    /**
     * Injected at RETURN so the angles set here overwrite whatever the camera's own setup
     * computed.
     */
    @Inject(method = "method_19321(Lnet/minecraft/class_1922;Lnet/minecraft/class_1297;ZZF)V",
            at = @At("RETURN"), require = 0)
    private void onSetup(class_1922 area, class_1297 focused, boolean detached, boolean mirrored,
            float partialTicks, CallbackInfo ci) {
        try {
            if (FreelookFeature.isActive()) {
                if (setRotationMethod == null) {
                    try {
                        try {
                            // Tries the intermediary name first and falls back to the named one,
                            // so either runtime mapping is found.
                            setRotationMethod = class_4184.class.getDeclaredMethod("method_19325", float.class, float.class);
                        } catch (NoSuchMethodException intermediaryMissing) {
                            setRotationMethod = class_4184.class.getDeclaredMethod("setRotation", float.class, float.class);
                        }
                        // The setter is declared, not necessarily public, so access checks are
                        // turned off before invoke.
                        setRotationMethod.setAccessible(true);
                    } catch (NoSuchMethodException e) {
                        log.warn("Freelook: Camera.setRotation not found");
                        return;
                    }
                }
                // Advancing first means the camera receives this frame's angles rather than last
                // frame's.
                FreelookFeature.tickAnimation();
                // At runtime the mixin is merged into class_4184, so this is the camera instance
                // the method is invoked on.
                setRotationMethod.invoke(this, FreelookFeature.getCameraYaw(), FreelookFeature.getCameraPitch());
            }
        } catch (Exception e) {
            // Also catches reflective failures from invoke, so a bad call only logs a warning and
            // the frame continues.
            log.warn("FreelookMixin injection failed", e);
        }
    }
}
