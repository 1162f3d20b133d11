package com.mivetix.core.social.friends;

/**
 * One friend relationship, pending or accepted, as seen by the local player.
 *
 * @param relationshipId id of the relationship, used to accept or remove it
 * @param userId         the other user's id
 * @param displayName    the other user's display name
 */
public record FriendRecord(String relationshipId, String userId, String displayName) {
}
