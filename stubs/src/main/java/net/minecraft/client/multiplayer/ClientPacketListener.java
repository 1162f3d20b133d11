// Stand-in for the game client's server connection: chat and commands sent are shown in the chat; the only online player is the local one.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;

public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    private PlayerInfo self() {
        return minecraft.player == null ? null : new PlayerInfo(minecraft.player.getUUID(),
                minecraft.player.getScoreboardName(), 0);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        PlayerInfo self = self();
        return self == null ? List.of() : List.of(self);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        PlayerInfo self = self();
        return self != null && self.getProfile().getId().equals(id) ? self : null;
    }

    /** The server echoes a chat message back to everyone. */
    public void sendChat(String message) {
        String name = minecraft.player == null ? "?" : minecraft.player.getScoreboardName();
        minecraft.gui.addChatLine("<" + name + "> " + message);
    }

    /** The stand-in server knows no commands. */
    public void sendCommand(String command) {
        minecraft.gui.addChatLine("[server] Unknown command: /" + command);
    }
}
