// Stand-in for the game client's light map: updateLightTexture is a mixin target (HEAD) and does nothing else.
package net.minecraft.client.renderer;

public class LightTexture {
    public void updateLightTexture(float partialTick) {
        com.mivetix.stubs.Mixins.atHead(this, "updateLightTexture", partialTick);
    }
}
