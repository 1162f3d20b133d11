// Stand-in for the game client's transform stack: translate and scale (no rotation), and where a point lands under them, so that what is drawn through it can be recorded where it lands.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    /** Each pose: translation x, y, z then scale x, y, z; a point p lands at translation + scale * p. */
    private final Deque<float[]> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new float[] {0, 0, 0, 1, 1, 1}); }

    public void pushPose() { poses.push(poses.peek().clone()); }

    public void popPose() { if (poses.size() > 1) poses.pop(); }

    public void translate(float x, float y, float z) {
        float[] p = poses.peek();
        p[0] += p[3] * x;
        p[1] += p[4] * y;
        p[2] += p[5] * z;
    }

    public void scale(float x, float y, float z) {
        float[] p = poses.peek();
        p[3] *= x;
        p[4] *= y;
        p[5] *= z;
    }

    /** Stand-in only: where the point (x, y, z) lands under the current pose. */
    public float[] apply(float x, float y, float z) {
        float[] p = poses.peek();
        return new float[] {p[0] + p[3] * x, p[1] + p[4] * y, p[2] + p[5] * z};
    }
}
