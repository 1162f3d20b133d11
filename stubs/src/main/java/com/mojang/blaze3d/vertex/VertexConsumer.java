// Stand-in for the game client's vertex consumer: it takes each vertex's position through the pose and adds each four as a quad "quad <texture> (x,y,z) x4" to a list.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VertexConsumer {
    private final String texture;
    private final List<String> quads;
    private final List<String> corners = new ArrayList<>();

    public VertexConsumer(String texture, List<String> quads) {
        this.texture = texture;
        this.quads = quads;
    }

    public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        float[] p = pose.apply(x, y, z);
        corners.add(String.format(Locale.ROOT, "(%.2f,%.2f,%.2f)", p[0], p[1], p[2]));
        if (corners.size() == 4) {
            quads.add("quad " + texture + " " + String.join(" ", corners));
            corners.clear();
        }
        return this;
    }

    /**
     * This setter and the UV, overlay, light and normal setters ignore their arguments here; the
     * game writes each into the vertex.
     */
    public VertexConsumer setColor(int argb) { return this; }

    public VertexConsumer setUv(float u, float v) { return this; }

    public VertexConsumer setOverlay(int overlay) { return this; }

    public VertexConsumer setLight(int light) { return this; }

    public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) { return this; }
}
