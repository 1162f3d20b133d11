// Stand-in for the game client's render type: only the textured entity type, by its texture.
package net.minecraft.client.renderer;

import net.minecraft.resources.Identifier;

public record RenderType(Identifier texture) {
    public static RenderType entityCutoutNoCull(Identifier texture) { return new RenderType(texture); }
}
