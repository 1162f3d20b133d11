package com.mivetix.mod.feature.status;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.DrawStringCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Connection state: whether you're connected to a server, in a local world
 * (singleplayer), or offline entirely, shown as a quick badge. The pure logic
 * formats the label and colour; a separate live read classifies the state from
 * the client. Purely local and render-only. Disabled by default.
 */
public final class ConnectionStatusOverlay {
    private ConnectionStatusOverlay() {}

    private static final Logger log = LoggerFactory.getLogger(ConnectionStatusOverlay.class);

    /** Where the player currently is, as far as the connection tells us. */
    public enum State {
        /** No world / not connected at all (main menu, disconnected). */
        OFFLINE,
        /** A singleplayer world running locally. */
        LOCAL,
        /** Connected to an online server. */
        ONLINE
    }

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean v) {
        enabled = v;
        log.info("ConnectionStatus {}", v ? "enabled" : "disabled");
    }

    public static void toggle() {
        setEnabled(!enabled);
    }

    /** Pure: the badge text for a state. Testable without a game. */
    public static String labelFor(State state) {
        // Null gets its own label and, below, its own dark gray code, so callers may pass an
        // unclassified state.
        if (state == null) {
            return "unknown";
        }
        // There is no default branch, so adding a State constant fails to compile until both
        // labelFor and colorCodeFor handle it.
        return switch (state) {
            case OFFLINE -> "offline";
            case LOCAL -> "local";
            case ONLINE -> "online";
        };
    }

    /** Pure: a § colour code per state. */
    public static String colorCodeFor(State state) {
        if (state == null) {
            return "§8";
        }
        return switch (state) {
            case OFFLINE -> "§c";
            case LOCAL -> "§b";
            case ONLINE -> "§a";
        };
    }

    /**
     * Live: read the client state. No player or connection → OFFLINE; a
     * singleplayer world → LOCAL; otherwise ONLINE. Read-only.
     */
    public static State sample() {
        Minecraft mc = Minecraft.getInstance();
        // If any one of these is absent the state is OFFLINE. LOCAL and ONLINE both require a
        // player and a connection.
        if (mc == null || mc.player == null || mc.getConnection() == null) {
            return State.OFFLINE;
        }
        // A client hosting its own integrated server reads LOCAL even though it also has a
        // connection.
        return mc.hasSingleplayerServer() ? State.LOCAL : State.ONLINE;
    }

    /** Draw the badge at (x, y): a colour-coded "conn · label" line. */
    public static void render(GuiGraphics gui, int x, int y) {
        if (!enabled) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) {
            return;
        }
        State state = sample();
        // The § code leads the string, so it colours the whole line; the white draw colour is only
        // the base.
        String line = colorCodeFor(state) + "conn · " + labelFor(state);
        DrawStringCompat.draw(gui, mc.font, line, x, y, 0xFFFFFFFF);
    }
}
