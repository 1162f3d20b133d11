package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Online-player count: how many players are on the server right now, shown as
 * one HUD line ({@link ClientPacketListener#getOnlinePlayers}). Purely local and
 * render-only. Disabled by default.
 */
public final class PlayerCountOverlay {
    private PlayerCountOverlay() {}

    private static final Logger log = LoggerFactory.getLogger(PlayerCountOverlay.class);

    /** A negative count means "not known" (no player, no connection, or the list failed). */
    public static final int UNKNOWN = -1;

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("PlayerCount {}", v ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /** One readable line for an online count. Negative → "? players". Pure. */
    public static String format(int online) {
        if (online < 0) {
            return "? players";
        }
        // Only exactly 1 is singular; zero reads "0 players".
        if (online == 1) {
            return "1 player";
        }
        return online + " players";
    }

    /** Live online-player count, or {@link #UNKNOWN} when there is no player or connection. */
    public static int sampleOnline() {
        Minecraft mc = Minecraft.getInstance();
        // Without a player this reads UNKNOWN even if a connection exists.
        if (mc == null || mc.player == null) {
            return UNKNOWN;
        }
        ClientPacketListener connection = mc.getConnection();
        if (connection == null) {
            return UNKNOWN;
        }
        try {
            // A failure reading the list reports UNKNOWN instead of throwing into the render.
            return connection.getOnlinePlayers().size();
        } catch (Throwable t) {
            return UNKNOWN;
        }
    }

    /** Draw the player count at (x, y); singleplayer reads as "local world". */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return;
        }
        String line;
        // Singleplayer is checked first, so render never samples the list in a local world.
        if (mc.hasSingleplayerServer()) {
            line = "§blocal world";
        } else {
            int online = sampleOnline();
            // Unknown counts are dark gray and known ones green. The § code overrides the white
            // draw colour.
            line = (online < 0 ? "§8" : "§a") + format(online);
        }
        DrawStringCompat.draw(gui, mc.font, "players · " + line, x, y, 0xFFFFFFFF);
    }
}
