package com.mivetix.mod.feature.freelook;

import com.mivetix.mod.DrawStringCompat;

import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Freelook overlay (crosshair ring icon + FREELOOK label) at the top-centre of the screen.
 * Always visible while freelook is active.
 */
public final class FreelookOverlay {
    private static final int LABEL_COLOR = 0xFF55FFFF;
    /**
     * Same RGB as the label with a lower alpha byte, so the ring draws translucent.
     */
    private static final int RING_COLOR = 0x6655FFFF;
    private static final int RING_RADIUS = 5;
    private static final int RING_THICKNESS = 2;

    private FreelookOverlay() {}

    public static void render(class_332 gui, class_327 font, int screenWidth) {
        if (!FreelookFeature.isActive()) return;

        int cx = screenWidth / 2;
        int ringCy = 12;

        // Crosshair ring icon: a small circle of accent pixels drawn at the top-centre.
        for (int i = 0; i < 360; i += 30) {
            double rad = Math.toRadians(i);
            // Subtracting half the thickness centres each 2x2 block on its point; the int cast
            // truncates toward zero.
            int x = cx + (int) (RING_RADIUS * Math.cos(rad)) - RING_THICKNESS / 2;
            int y = ringCy + (int) (RING_RADIUS * Math.sin(rad)) - RING_THICKNESS / 2;
            gui.method_25294(x, y, x + RING_THICKNESS, y + RING_THICKNESS, RING_COLOR);
        }

        String label = "FREELOOK";
        int labelWidth = font.method_1727(label);
        // Label top sits at 12 + 5 + 3 = 20, just below the ring.
        DrawStringCompat.draw(gui, font, label, cx - labelWidth / 2, ringCy + RING_RADIUS + 3, LABEL_COLOR);
    }
}
