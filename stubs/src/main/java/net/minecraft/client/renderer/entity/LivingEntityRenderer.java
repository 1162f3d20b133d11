// Stand-in for the game client's living-entity renderer: render is a mixin target (TAIL) and draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingEntityRenderer {
    public void render(LivingEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight) {
        com.mivetix.stubs.Mixins.atReturn(this, "render", entity, entityYaw, partialTick, poseStack, buffers,
                packedLight);
    }
}
