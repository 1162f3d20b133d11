// Stand-in for the game client's render buffer source: it hands out a vertex consumer per render type (the stand-in game's one keeps the quads).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);
}
