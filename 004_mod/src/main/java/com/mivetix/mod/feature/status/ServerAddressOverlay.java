package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.feature.multiplayer.ServerInfoHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Server address in view: which server you're actually on, shown as one HUD
 * line from {@link ServerInfoHelper#snapshot}. Shows the address for online
 * play and "local world" for singleplayer. Purely local and render-only.
 * Disabled by default.
 */
public final class ServerAddressOverlay {
    private ServerAddressOverlay() {}

    private static final Logger log = LoggerFactory.getLogger(ServerAddressOverlay.class);

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("ServerAddress {}", v ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /** Live: a snapshot of the currently captured server info (may be absent). */
    public static ServerInfoHelper.ServerInfo sample() {
        return ServerInfoHelper.snapshot();
    }

    /**
     * Pure: the display string for a server-info snapshot. Offline → "offline";
     * a singleplayer address ("local") → "local world"; otherwise the host
     * address (blank/unknown → "unknown"). Testable without a game.
     */
    public static String format(ServerInfoHelper.ServerInfo info) {
        // A null snapshot and a disconnected one read the same.
        if (info == null || !info.connected()) {
            return "offline";
        }
        // An address of exactly "local" stands for singleplayer. It is checked before the blank
        // check.
        if ("local".equals(info.serverAddress())) {
            return "local world";
        }
        String addr = info.serverAddress();
        return (addr == null || addr.isBlank()) ? "unknown" : addr;
    }

    /** The full display line. Pure. */
    public static String lineFor(ServerInfoHelper.ServerInfo info) {
        // lineFor repeats format's offline and local branches to give each its own colour, so
        // label changes must be made in both methods. Only the address case delegates to format.
        if (info == null || !info.connected()) {
            return "server · §8offline";
        }
        if ("local".equals(info.serverAddress())) {
            return "server · §alocal world";
        }
        return "server · §f" + format(info);
    }

    /** Draw the address at (x, y). Renders a quiet "offline" line with no server. */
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
