/*
 * Runs friend requests against a shared FriendStore. sendRequest creates a pending record whose
 * relationship id is a random UUID, and acceptRequest and removeFriend find records by that id.
 * Unknown ids are logged as warnings rather than thrown.
 */
package com.mivetix.core.social.friends;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Objects;
import java.util.UUID;

/**
 * Friend-request workflow over a {@link FriendStore}: send, accept and remove.
 */
public class FriendRequestManager {

    private static final Logger log = LoggerFactory.getLogger(FriendRequestManager.class);

    private final FriendStore store;

    /**
     * Creates the manager over the given store.
     *
     * @param store the shared friend store, not null
     */
    public FriendRequestManager(FriendStore store) {
        this.store = Objects.requireNonNull(store, "store");
    }

    /**
     * Sends a friend request, which stays pending until accepted.
     *
     * @param targetUserId      the other user's id
     * @param targetDisplayName the other user's display name
     * @return the pending record, or null when a relationship with that user already exists
     */
    public FriendRecord sendRequest(String targetUserId, String targetDisplayName) {
        // A null target throws here, before any lock is taken, so every record this method stores
        // has a non-null userId.
        Objects.requireNonNull(targetUserId, "targetUserId");
        // Check and add under the store's lock, so two sends cannot both pass the check.
        synchronized (store) {
            // The store's synchronized methods lock the store object itself, so this block shares
            // their monitor, and re-entering it in hasRelationshipWith and addPending is allowed.
            if (store.hasRelationshipWith(targetUserId)) {
                log.info("Friend request to {} skipped: relationship exists", targetUserId);
                // Null is the only signal of a duplicate: for example, a second sendRequest for u1
                // lands here whether the first is still pending or already accepted.
                return null;
            }
            FriendRecord record = new FriendRecord(UUID.randomUUID().toString(), targetUserId,
                    targetDisplayName);
            store.addPending(record);
            log.info("Friend request sent to {}", targetUserId);
            return record;
        }
    }

    /**
     * Accepts a pending request; an unknown id is logged and ignored.
     *
     * @param relationshipId id of the pending relationship
     */
    public void acceptRequest(String relationshipId) {
        // accept looks only in the pending map, so it returns false both for an unknown id and for
        // one that was already accepted.
        if (store.accept(relationshipId)) {
            log.info("Friend request {} accepted", relationshipId);
        } else {
            log.warn("No pending friend request {}", relationshipId);
        }
    }

    /**
     * Removes a relationship, accepted or pending; an unknown id is logged and ignored.
     *
     * @param relationshipId id of the relationship
     */
    public void removeFriend(String relationshipId) {
        if (store.remove(relationshipId)) {
            log.info("Friend relationship {} removed", relationshipId);
        } else {
            log.warn("No friend relationship {}", relationshipId);
        }
    }
}
