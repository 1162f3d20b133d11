// Stand-in for the game client's world renderer: getFov (a mixin target, RETURN) gives the options' field of view.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera camera = new Camera();
    private final LightTexture lightTexture = new LightTexture();

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    public Camera getMainCamera() { return camera; }

    public LightTexture lightTexture() { return lightTexture; }

    /** The field of view of this frame, in degrees. */
    public float getFov(Camera camera, float partialTick, boolean useFovSetting) {
        // The option value is used as it stands, unlike the game, which scales it by the sprint
        // and effect modifier and narrows it underwater.
        float fov = useFovSetting ? minecraft.options.fov().get().floatValue() : 70.0f;
        return com.mivetix.stubs.Mixins.returning(this, "getFov", fov, camera, partialTick, useFovSetting);
    }
}
