/*
 * Keeps online user ids in a set behind the store's lock; setOnline adds or removes an id, and
 * isOnline tests membership.
 */
package com.mivetix.core.social.presence;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds which players are online, in memory. Read through {@link PresenceManager}.
 */
public class PresenceStore {

    private final Set<String> online = new HashSet<>();

    /** Creates a store in which nobody is online. */
    public PresenceStore() {
    }

    synchronized boolean isOnline(String userId) {
        return online.contains(userId);
    }

    synchronized void setOnline(String userId, boolean isOnline) {
        // Adding an id twice, or removing one that is absent, changes nothing.
        if (isOnline) online.add(userId);
        else online.remove(userId);
    }
}
