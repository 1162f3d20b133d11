// Stand-in for the game client's light map: updateLightTexture is a mixin target (HEAD) and does nothing else.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 15728880;

    public void updateLightTexture(float partialTick) {
        com.mivetix.stubs.Mixins.atHead(this, "updateLightTexture", partialTick);
    }
}
