/*
 * Drives guilds over a shared GuildStore. createGuild gives each guild a random UUID id and makes
 * the owner its first member, and the other methods pass ids straight to the store. Membership
 * lives only in the store, not in the guild record, and unknown ids are ignored rather than
 * thrown.
 */
package com.mivetix.core.social.guilds;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Creates, lists and disbands guilds and manages their members, over a {@link GuildStore}.
 */
public class GuildManager {

    private static final Logger log = LoggerFactory.getLogger(GuildManager.class);

    private final GuildStore store;

    /**
     * Creates the manager over the given store.
     *
     * @param store the shared guild store, not null
     */
    public GuildManager(GuildStore store) {
        this.store = Objects.requireNonNull(store, "store");
    }

    /**
     * Returns all guilds.
     *
     * @return a copy, in creation order
     */
    public List<GuildRecord> listGuilds() {
        return store.list();
    }

    /**
     * Creates a guild whose first member is its owner.
     *
     * @param name        guild name
     * @param description guild description
     * @param ownerId     the owner's user id
     * @param ownerName   the owner's display name
     * @param visibility  who can see the guild
     * @return the new guild
     */
    public GuildRecord createGuild(String name, String description, String ownerId, String ownerName,
                                   GuildVisibility visibility) {
        // Only the owner id is checked, so name, description and visibility may be null in the
        // record.
        Objects.requireNonNull(ownerId, "ownerId");
        GuildRecord guild = new GuildRecord(UUID.randomUUID().toString(), name, description, ownerId,
                visibility);
        // Stored and owner added under one lock, so no reader sees an ownerless guild.
        synchronized (store) {
            // The store's methods lock the store object, so holding it here makes put and
            // addMember a single step for list and memberCount on other threads. The owner's
            // addMember always succeeds on the empty map that put creates.
            store.put(guild);
            store.addMember(guild.guildId(), ownerId, ownerName);
        }
        log.info("Guild '{}' created by {}", name, ownerId);
        return guild;
    }

    /**
     * Adds a member to a guild.
     *
     * @param guildId     guild id
     * @param userId      the joining user's id
     * @param displayName the joining user's display name
     * @return false when the guild does not exist or the user is already a member
     */
    public boolean addMember(String guildId, String userId, String displayName) {
        // For example, right after createGuild, adding the owner again returns false and
        // memberCount stays 1; an unknown guild also returns false.
        boolean added = store.addMember(guildId, userId, displayName);
        if (added) log.info("{} joined guild {}", userId, guildId);
        return added;
    }

    /**
     * Removes a member from a guild; nothing happens when either is unknown.
     *
     * @param guildId guild id
     * @param userId  the leaving user's id
     */
    public void removeMember(String guildId, String userId) {
        // False from the store covers both an unknown guild and a non-member, so both cases are
        // silent.
        if (store.removeMember(guildId, userId)) log.info("{} left guild {}", userId, guildId);
    }

    /**
     * Deletes a guild and its member list; nothing happens for an unknown id.
     *
     * @param guildId guild id
     */
    public void disbandGuild(String guildId) {
        // The store drops the member map too, so a later memberCount for this id returns 0.
        if (store.remove(guildId)) log.info("Guild {} disbanded", guildId);
    }

    /**
     * Returns how many members a guild has.
     *
     * @param guildId guild id
     * @return the count, 0 for an unknown guild
     */
    public int memberCount(String guildId) {
        return store.memberCount(guildId);
    }
}
