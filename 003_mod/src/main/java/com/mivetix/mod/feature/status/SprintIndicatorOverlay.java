package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * SprintIndicatorOverlay — shows in the HUD whether the player is currently sprinting.
 *
 * <p>Hidden when no player is loaded or when the overlay is off. All text draws go through
 * {@link DrawStringCompat}.
 */
public final class SprintIndicatorOverlay {

    private static final Logger log = LoggerFactory.getLogger(SprintIndicatorOverlay.class);

    private static boolean enabled = false;

    private SprintIndicatorOverlay() {}

    /** Whether the overlay should be drawn. */
    public static boolean isEnabled() {
        return enabled;
    }

    /** Enable/disable the overlay. */
    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("SprintIndicator {}", value ? "enabled" : "disabled");
    }

    /** Toggle from the keybind. */
    public static void toggle() {
        setEnabled(!enabled);
    }

    /** Whether the local player is currently sprinting. Cheap, no side effects. */
    public static boolean isSprinting() {
        Minecraft mc = Minecraft.getInstance();
        // Returns false rather than failing when no player is loaded.
        return mc.player != null && mc.player.isSprinting();
    }

    /**
     * Draw the sprint indicator at screen-relative (x, y). Hidden when the player is null.
     */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Read once, so the text and color come from the same value within a frame.
        boolean sprinting = mc.player.isSprinting();
        String text;
        int color;
        if (sprinting) {
            // Both the formatting code and the color argument set the tint. Keep them matched when
            // changing the palette.
            text = ChatFormatting.GREEN + "\u00BB SPRINTING";
            // Green when sprinting, gray placeholder when not
            color = 0xFF22C55E;
        } else {
            // When not sprinting, a dimmed label is still drawn so the HUD slot stays visible.
            text = ChatFormatting.DARK_GRAY + "\u00BB sprint";
            color = 0xFF6B7280;
        }
        DrawStringCompat.draw(gui, mc.font, text, x, y, color);
    }
}
