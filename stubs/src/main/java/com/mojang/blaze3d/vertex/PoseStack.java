// Stand-in for the game client's transform stack: a stack of translations, enough for the mod's cosmetic quads.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(0, 0, 0)); }

    public void pushPose() { poses.push(last()); }

    public void popPose() { poses.pop(); }

    public void translate(float x, float y, float z) {
        Pose p = poses.pop();
        poses.push(new Pose(p.x + x, p.y + y, p.z + z));
    }

    public Pose last() { return poses.peek(); }

    /** One entry of the stack: here only a translation. */
    public static final class Pose {
        final float x;
        final float y;
        final float z;

        Pose(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
