// Stand-in for an entry in the game client's online-player list: a profile and a latency.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.UUID;

public class PlayerInfo {
    private final GameProfile profile;
    private final int latency;

    public PlayerInfo(UUID id, String name, int latency) {
        this.profile = new GameProfile(id, name);
        this.latency = latency;
    }

    public GameProfile getProfile() { return profile; }

    public int getLatency() { return latency; }
}
