/*
 * Keeps guild records and, under the same id, a userId-to-display-name map for each guild. put
 * creates both entries and remove drops both, all under the store's lock.
 */
package com.mivetix.core.social.guilds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds guilds and their members in memory, in creation order. Read and written through
 * {@link GuildManager}.
 */
public class GuildStore {

    private final Map<String, GuildRecord> guilds = new LinkedHashMap<>();
    // guildId -> (userId -> display name), in join order
    private final Map<String, Map<String, String>> members = new LinkedHashMap<>();

    /** Creates an empty store. */
    public GuildStore() {
    }

    synchronized void put(GuildRecord guild) {
        guilds.put(guild.guildId(), guild);
        // A second put for an existing id replaces its member map with an empty one.
        members.put(guild.guildId(), new LinkedHashMap<>());
    }

    synchronized List<GuildRecord> list() {
        return new ArrayList<>(guilds.values());
    }

    synchronized boolean remove(String guildId) {
        // Members are removed even when no guild record matched; the return value reflects only
        // the guild map.
        members.remove(guildId);
        return guilds.remove(guildId) != null;
    }

    /** Adds a member; false when the guild is unknown or the user is already in it. */
    synchronized boolean addMember(String guildId, String userId, String displayName) {
        Map<String, String> m = members.get(guildId);
        // A missing map means an unknown or disbanded guild; containsKey keeps the first display
        // name of a user who joins twice.
        if (m == null || m.containsKey(userId)) return false;
        m.put(userId, displayName);
        return true;
    }

    synchronized boolean removeMember(String guildId, String userId) {
        Map<String, String> m = members.get(guildId);
        return m != null && m.remove(userId) != null;
    }

    /** Member count, 0 for an unknown guild. */
    synchronized int memberCount(String guildId) {
        Map<String, String> m = members.get(guildId);
        return m == null ? 0 : m.size();
    }
}
