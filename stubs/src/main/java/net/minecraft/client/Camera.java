// Stand-in for the game client's camera: a mixin target (setup at RETURN); it keeps only a yaw and pitch.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Camera {
    private float yRot;
    private float xRot;

    /** Places the camera at the entity and takes its angles; the stand-in game calls it once a frame. */
    public void setup(Level level, Entity entity, boolean detached, boolean thirdPerson, float partialTick) {
        if (entity != null) setRotation(entity.getYRot(), entity.getXRot());
        com.mivetix.stubs.Mixins.atReturn(this, "setup", level, entity, detached, thirdPerson, partialTick);
    }

    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }
}
