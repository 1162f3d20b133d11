/*
 * Draws the player's active effects at (x, y), with a grey header and then one line per effect,
 * each 10 pixels lower. Each line shows the effect's display name, its level and its remaining
 * time. A static flag, off by default and changed through setEnabled or toggle, gates render.
 * Render draws nothing when disabled, when there is no player, or when there are no effects.
 */
package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import java.util.Collection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Active potion effects HUD overlay.
 */
public class PotionStatusOverlay {
    private static final Logger log = LoggerFactory.getLogger(PotionStatusOverlay.class);
    private static boolean enabled = false;

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        log.info("PotionStatus {}", value ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        Font font = mc.font;
        Collection<MobEffectInstance> effects = mc.player.getActiveEffects();
        if (effects.isEmpty()) return;

        int lineY = y + 10;
        DrawStringCompat.draw(gui, font, "\u00a77Effects:", x, y, 0xFFFFFFFF);

        for (MobEffectInstance effect : effects) {
            Component display = effect.getEffect().value().getDisplayName();
            // The amplifier is zero-based, so amplifier 0 becomes level 1 and is shown as "I".
            int amp = effect.getAmplifier() + 1;
            String time = formatDuration(effect.getDuration());
            String name = display.getString();
            DrawStringCompat.draw(gui, font, "\u00a7f" + name + " " + romanNumeral(amp) + " \u00a78" + time, x, lineY, 0xFFFFFFFF);
            lineY += 10;
        }
    }

    /**
     * Only levels 1 to 4 get numerals; any other level prints as digits, for example 5 gives "5".
     */
    private static String romanNumeral(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> String.valueOf(n);
        };
    }

    /**
     * Uses 20 ticks per second. For example, 1830 ticks gives 91 s, which formats as "01:31".
     * Minutes above 99 simply print with more digits.
     */
    private static String formatDuration(int ticks) {
        int totalSec = ticks / 20;
        int min = totalSec / 60;
        int sec = totalSec % 60;
        return String.format("%02d:%02d", min, sec);
    }
}
