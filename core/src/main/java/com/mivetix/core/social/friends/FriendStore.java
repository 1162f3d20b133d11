/*
 * Keeps pending and accepted records in two insertion-ordered maps keyed by relationship id, and
 * accept moves a record between them under the same key. Every method locks the store, and the
 * getters return copies.
 */
package com.mivetix.core.social.friends;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the local player's friend relationships in memory: pending requests and accepted
 * friends, each in the order they were added.
 */
public class FriendStore {

    // relationshipId -> record
    private final Map<String, FriendRecord> pending = new LinkedHashMap<>();
    private final Map<String, FriendRecord> friends = new LinkedHashMap<>();

    /** Creates an empty store. */
    public FriendStore() {
    }

    /**
     * Returns the accepted friends.
     *
     * @return a copy, in the order the requests were accepted
     */
    public synchronized List<FriendRecord> getFriends() {
        return new ArrayList<>(friends.values());
    }

    /**
     * Returns the pending requests. There is no transport, so these are the requests made on this
     * client, waiting to be accepted here.
     *
     * @return a copy, in the order the requests were sent
     */
    public synchronized List<FriendRecord> getPendingIncoming() {
        return new ArrayList<>(pending.values());
    }

    /** True when a pending or accepted relationship with the user exists. */
    synchronized boolean hasRelationshipWith(String userId) {
        // Both maps are scanned linearly, so the cost grows with the number of relationships;
        // pending is checked first, and the friends scan runs only when pending has no match.
        return pending.values().stream().anyMatch(r -> r.userId().equals(userId))
                || friends.values().stream().anyMatch(r -> r.userId().equals(userId));
    }

    synchronized void addPending(FriendRecord record) {
        pending.put(record.relationshipId(), record);
    }

    /** Moves a pending record to the friends; false when no such pending record exists. */
    synchronized boolean accept(String relationshipId) {
        // remove both tests for the record and takes it, so accepting the same id twice succeeds
        // only the first time.
        FriendRecord record = pending.remove(relationshipId);
        if (record == null) return false;
        friends.put(relationshipId, record);
        return true;
    }

    /** Removes the relationship in either state; false when it does not exist. */
    synchronized boolean remove(String relationshipId) {
        // The || stops after a hit in friends; because accept moved the record there under the
        // same id, pending is searched only for ids that were never accepted.
        return friends.remove(relationshipId) != null || pending.remove(relationshipId) != null;
    }
}
