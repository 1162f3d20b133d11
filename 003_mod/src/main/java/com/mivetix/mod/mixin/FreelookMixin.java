package com.mivetix.mod.mixin;

import com.mivetix.mod.feature.freelook.FreelookFeature;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Freelook mixin for the camera.
 *
 * By injecting into setup() at RETURN, when freelook is active it rewrites yaw and pitch:
 *   - the camera rotation is set to the saved freelook angles
 *   - the player's body rotation stays unchanged
 */
@Mixin(Camera.class)
public abstract class FreelookMixin {

    /**
     * Camera's own setRotation(yaw, pitch), so the override goes through the camera's normal
     * rotation path.
     */
    @Shadow protected abstract void setRotation(float f, float g);

    /**
     * RETURN so vanilla setup has already applied the entity's angles and this overwrites them.
     * require = 0 lets loading continue if setup isn't matched.
     */
    @Inject(method = "setup", at = @At("RETURN"), require = 0)
    private void onSetup(Level level, Entity entity, boolean detached, boolean thirdPerson,
                         float partialTick, CallbackInfo ci) {
        if (FreelookFeature.isActive()) {
            // The animation is ticked before the angles are read.
            FreelookFeature.tickAnimation();
            setRotation(FreelookFeature.getCameraYaw(), FreelookFeature.getCameraPitch());
        }
    }
}
