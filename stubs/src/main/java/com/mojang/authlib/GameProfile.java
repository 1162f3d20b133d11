// Stand-in for the account profile of an online player: an id and a name.
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID id() { return id; }

    public String name() { return name; }

    public UUID getId() { return id; }

    public String getName() { return name; }
}
