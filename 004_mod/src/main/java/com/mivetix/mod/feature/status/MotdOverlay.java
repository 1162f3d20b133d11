package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.feature.multiplayer.ServerInfoHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Server MOTD in view: the server's message of the day, on screen while you
 * play, shown as a single trimmed line ({@link ServerInfoHelper#motd}). Purely
 * local and render-only. Disabled by default.
 */
public final class MotdOverlay {
    private MotdOverlay() {}

    private static final Logger log = LoggerFactory.getLogger(MotdOverlay.class);

    /** MOTDs run long — clip the overlay line so it doesn't swallow the screen. */
    public static final int MAX_LENGTH = 48;

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("MotdDisplay {}", v ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /** Live: the captured MOTD, or null when none is available. */
    public static String sample() {
        return ServerInfoHelper.motd();
    }

    /**
     * Pure: trim/flatten a raw MOTD to one bounded line. Strips § / & colour
     * codes, collapses runs of whitespace (MOTDs are often multi-line), and clips
     * at {@link #MAX_LENGTH} with an ellipsis. Null/blank → "no motd". Testable.
     */
    public static String format(String motd) {
        if (motd == null) {
            return "no motd";
        }
        // Strip § and & colour codes together with their code character.
        String stripped = stripCodes(motd);
        // Flatten newlines/tabs and collapse runs of whitespace to a single space.
        String flat = stripped.replaceAll("\\s+", " ").trim();
        // This check runs after stripping, so a MOTD made only of colour codes and whitespace also
        // reads "no motd".
        if (flat.isEmpty()) {
            return "no motd";
        }
        if (flat.length() > MAX_LENGTH) {
            // The ellipsis fits inside the limit. A 60-char line keeps 45 chars plus "...", 48 in
            // total.
            return flat.substring(0, MAX_LENGTH - 3) + "...";
        }
        return flat;
    }

    /** The full display line, prefixed so it reads as a server fact. */
    public static String lineFor(String motd) {
        return "motd · §f" + format(motd);
    }

    /** Remove § / & colour codes (and their one-char code) from a string. */
    private static String stripCodes(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any & consumes the character after it, whatever that is, so "A & B" becomes "A B". A
            // code char in the last position has nothing to pair with, so it is kept.
            if ((c == '\u00a7' || c == '&') && i + 1 < text.length()) {
                i++; // skip the code char too
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /** Draw the MOTD line at (x, y); shows "no motd" when none is available. */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return;
        }
        DrawStringCompat.draw(gui, mc.font, lineFor(sample()), x, y, 0xFFFFFFFF);
    }
}
