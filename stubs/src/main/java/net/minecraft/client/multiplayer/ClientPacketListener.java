// Stand-in for the game client's server connection: chat and commands sent are shown in the chat; the online players are the local one and those who joined.
package net.minecraft.client.multiplayer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Map<String, PlayerInfo> others = new LinkedHashMap<>();

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    private PlayerInfo self() {
        // The local player's latency is always 0 here, unlike the game, which shows the latency
        // the server reports.
        return minecraft.player == null ? null : new PlayerInfo(minecraft.player.getUUID(),
                minecraft.player.getScoreboardName(), 0);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        // Each call builds a new list, unlike the game, which returns a live view of its player
        // map.
        List<PlayerInfo> all = new ArrayList<>();
        PlayerInfo self = self();
        if (self != null) all.add(self);
        all.addAll(others.values());
        return all;
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        for (PlayerInfo info : getOnlinePlayers()) {
            if (info.getProfile().getId().equals(id)) return info;
        }
        return null;
    }

    /** The server's player-list update: a player joins (true) or leaves (false); false when nothing changed. */
    public boolean playerJoinedOrLeft(String name, boolean joined) {
        if (!joined) return others.remove(name) != null;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return others.putIfAbsent(name, new PlayerInfo(id, name, 0)) == null;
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
