// Stand-in for the game client's transform stack: translate and scale (no rotation), and where a point lands under them, so that what is drawn through it (GUI text and fills, the mod's cosmetic quads) can be recorded where it lands.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new float[] {0, 0, 0, 1, 1, 1})); }

    public void pushPose() { poses.push(new Pose(last().m.clone())); }

    /**
     * A pop that would remove the base pose is ignored here, so unmatched pops go unnoticed; the
     * game's stack does not hold back its last pose this way.
     */
    public void popPose() { if (poses.size() > 1) poses.pop(); }

    public void translate(float x, float y, float z) {
        float[] p = last().m;
        p[0] += p[3] * x;
        p[1] += p[4] * y;
        p[2] += p[5] * z;
    }

    public void scale(float x, float y, float z) {
        float[] p = last().m;
        p[3] *= x;
        p[4] *= y;
        p[5] *= z;
    }

    public Pose last() { return poses.peek(); }

    /** Stand-in only: where the point (x, y, z) lands under the current pose. */
    public float[] apply(float x, float y, float z) { return last().apply(x, y, z); }

    /** One entry of the stack: translation x, y, z then scale x, y, z; a point p lands at translation + scale * p. */
    public static final class Pose {
        private final float[] m;

        Pose(float[] m) { this.m = m; }

        /** Stand-in only: where the point (x, y, z) lands under this pose. */
        public float[] apply(float x, float y, float z) {
            return new float[] {m[0] + m[3] * x, m[1] + m[4] * y, m[2] + m[5] * z};
        }
    }
}
