/*
 * Calls the cosmetics renderer with the entity, pose stack and buffer source after each
 * LivingEntityRenderer.render call finishes, so cosmetics are drawn on top of the entity's model.
 */
package com.mivetix.mod.mixin;

import com.mivetix.mod.cosmetics.PlayerCosmeticsRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public class PlayerCosmeticMixin {

  @Inject(
      method = "render",
      at = @At("TAIL"),
      require = 0)
  private void mivetix$renderCosmetics(
      LivingEntity entity,
      float entityYaw,
      float partialTick,
      PoseStack poseStack,
      MultiBufferSource bufferSource,
      int packedLight,
      CallbackInfo ci) {
    // Any Throwable from the cosmetics renderer is caught here without logging, so it does not
    // propagate out of entity rendering.
    try {
      PlayerCosmeticsRenderer.render(entity, poseStack, bufferSource);
    } catch (Throwable t) {
    }
  }
}
