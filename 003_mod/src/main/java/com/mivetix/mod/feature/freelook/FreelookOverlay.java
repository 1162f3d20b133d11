package com.mivetix.mod.feature.freelook;

import com.mivetix.mod.DrawStringCompat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * HUD indicator shown while freelook is engaged. Draws a small ring at screen-top-center and the
 * "FREELOOK" label so the player has a clear on-screen cue that the view is decoupled from
 * movement direction. Only renders while {@link FreelookFeature#isActive()} is true.
 */
public final class FreelookOverlay {

    private static final int RING_RADIUS = 5;
    private static final int RING_THICKNESS = 2;
    private static final int LABEL_COLOR = 0xFF55FFFF; // aqua
    /**
     * An alpha of 0x66 keeps the ring translucent while the label stays opaque.
     */
    private static final int RING_COLOR = 0x6655FFFF;

    private FreelookOverlay() {}

    /**
     * Renders the freelook indicator if currently active.
     *
     * @param gui         the graphics context
     * @param font        the font for the label
     * @param screenWidth the logical screen width
     */
    public static void render(GuiGraphics gui, Font font, int screenWidth) {
        if (!FreelookFeature.isActive()) {
            return;
        }

        int cx = screenWidth / 2;
        // The ring centre sits 12 px below the top edge. Thirty-degree steps below give 12 dots.
        int ringCy = 12;

        // Simple ring made of dots approximating a circle.
        for (int i = 0; i < 360; i += 30) {
            double rad = Math.toRadians(i);
            // Subtracting half the thickness centres each 2x2 dot on its circle point.
            int x = cx + (int) (RING_RADIUS * Math.cos(rad)) - RING_THICKNESS / 2;
            int y = ringCy + (int) (RING_RADIUS * Math.sin(rad)) - RING_THICKNESS / 2;
            gui.fill(x, y, x + RING_THICKNESS, y + RING_THICKNESS, RING_COLOR);
        }

        String label = "FREELOOK";
        int w = font.width(label);
        // The label's top sits 3 px below the ring's bottom: 12 + 5 + 3 = 20.
        DrawStringCompat.draw(gui, font, label, cx - w / 2, ringCy + RING_RADIUS + 3, LABEL_COLOR);
    }
}
