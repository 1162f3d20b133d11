// Stand-in for the game client's render buffer source: used only as a type.
package net.minecraft.client.renderer;

public interface MultiBufferSource {}
