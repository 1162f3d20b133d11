/*
 * Intercepts Entity.turn at its start. When freelook is off, the method runs untouched. When it is
 * on, the deltas are scaled and fed to FreelookFeature's camera angles, and the original turn is
 * cancelled.
 */
package com.mivetix.mod.mixin;

import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.freelook.FreelookFeature;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Freelook mixin for the mouse turn: the mouse handler turns the local player through
 * Entity.turn(yRot, xRot) with the mouse deltas. While freelook is active those deltas turn the
 * freelook camera instead (FreelookMixin shows it) and the player keeps its direction.
 */
@Mixin(Entity.class)
public class FreelookTurnMixin {

    /** Degrees per mouse delta, as Entity.turn itself scales them. */
    private static final float DEGREES_PER_DELTA = 0.15f;

    /** HEAD and cancellable, so the player's own turn doesn't run while freelook is active. */
    @Inject(method = "turn", at = @At("HEAD"), cancellable = true, require = 0)
    private void onTurn(double yRot, double xRot, CallbackInfo ci) {
        if (!FreelookFeature.isActive()) return;
        // The freelook sensitivity multiplies the base scale. A yaw delta of 10 turns the camera
        // 1.5 degrees at sensitivity 1.0 and 3 degrees at 2.0.
        float scale = DEGREES_PER_DELTA * SettingsManager.get()
                .getFloat(SettingsManager.KEY_FREELOOK_SENSITIVITY, 1.0f);
        FreelookFeature.addCameraYaw((float) yRot * scale);
        // Entity pitch grows downward; addCameraPitch takes a positive delta as up.
        FreelookFeature.addCameraPitch((float) -xRot * scale);
        // Cancelling skips the rest of Entity.turn, so the entity's own yaw and pitch stay where
        // they were.
        ci.cancel();
    }
}
