package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;

/**
 * Ping display: your current server latency as an on-screen HUD line, so a lag
 * spike doesn't ambush you. Purely local and render-only. Disabled by default.
 */
public final class PingOverlay {
    private PingOverlay() {}

    private static final Logger log = LoggerFactory.getLogger(PingOverlay.class);

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("PingDisplay {}", v ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /**
     * Colour code for a ping in ms: green under 60, yellow under 120, gold under
     * 250, red beyond. A negative value (not yet measured) is dark gray.
     */
    public static String colorCodeFor(int pingMs) {
        // The upper bounds are exclusive: 59 is green, 60 yellow, 249 gold, and 250 red.
        if (pingMs < 0) {
            return "§8";
        }
        if (pingMs < 60) {
            return "§a";
        }
        if (pingMs < 120) {
            return "§e";
        }
        if (pingMs < 250) {
            return "§6";
        }
        return "§c";
    }

    /** One readable line for a ping value. Negative → "n/a". Pure, no game deps. */
    public static String format(int pingMs) {
        if (pingMs < 0) {
            return "n/a";
        }
        if (pingMs == 0) {
            return "0 ms (local)";
        }
        return pingMs + " ms";
    }

    /**
     * Live ping in ms for the local player, or -1 when there is no player,
     * connection or player-info entry, so an unknown value reads as unknown
     * rather than a fake-good "0".
     */
    public static int samplePing() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) {
            return -1;
        }
        // Any failure during the lookup reads as -1, so the HUD draw goes on.
        try {
            ClientPacketListener connection = mc.getConnection();
            if (connection == null) {
                return -1;
            }
            PlayerInfo info = connection.getPlayerInfo(mc.player.getUUID());
            // A player with no player-info entry yields -1 rather than a latency.
            return info == null ? -1 : info.getLatency();
        } catch (Throwable t) {
            return -1;
        }
    }

    /** Draw the ping line at (x, y). Renders nothing with no player or flag off. */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null) {
            return;
        }
        // render builds its own text rather than calling format, so wording changes must be made
        // in both places. Unknown shows "? ms" here, while format returns "n/a".
        int ping = samplePing();
        String text;
        if (ping < 0) {
            text = "§8? ms §7ping";
        } else if (ping == 0) {
            // Zero bypasses colorCodeFor and is always green.
            text = "§a0 ms §7(local)";
        } else {
            text = colorCodeFor(ping) + ping + " ms §7ping";
        }
        DrawStringCompat.draw(gui, mc.font, text, x, y, 0xFFFFFFFF);
    }
}
