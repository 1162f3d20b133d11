package com.mivetix.core.social.parties;

/**
 * One member of a {@link Party}.
 *
 * @param userId      the member's user id
 * @param displayName the member's display name
 * @param role        the member's role
 * @param ready       whether the member is ready; new members start not ready
 * @param joinedAt    when the member joined, in epoch milliseconds
 */
public record PartyMember(String userId, String displayName, PartyRole role, boolean ready,
                          long joinedAt) {
}
