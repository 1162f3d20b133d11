/*
 * Answers online checks by delegating to PresenceStore, after guarding against a null id.
 */
package com.mivetix.core.social.presence;

import java.util.Objects;

/**
 * Answers whether a player is online, over a {@link PresenceStore}.
 */
public class PresenceManager {

    private final PresenceStore store;

    /**
     * Creates the manager over the given store.
     *
     * @param store the shared presence store, not null
     */
    public PresenceManager(PresenceStore store) {
        this.store = Objects.requireNonNull(store, "store");
    }

    /**
     * Tells whether a player is online.
     *
     * @param userId the player's user id
     * @return true when the store holds the player as online; false for a null or unknown id
     */
    public boolean isOnline(String userId) {
        // The null check keeps a null id from reaching the store; an id never passed to setOnline
        // reads as offline.
        return userId != null && store.isOnline(userId);
    }
}
