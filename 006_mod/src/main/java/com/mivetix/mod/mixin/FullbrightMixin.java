/*
 * Injects an empty callback at the head of LightTexture.updateLightTexture, receiving the frame's
 * partial tick value; the body changes no lighting.
 */
package com.mivetix.mod.mixin;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LightTexture.class)
public class FullbrightMixin {
    private static final Logger log = LoggerFactory.getLogger(FullbrightMixin.class);

    /**
     * The descriptor takes one float and returns void; require = 0 lets Mixin skip this injection
     * instead of failing if no method matches.
     */
    @Inject(method = "updateLightTexture(F)V", at = @At("HEAD"), require = 0)
    private void onUpdateLightTexture(float partialTicks, CallbackInfo ci) {}
}
