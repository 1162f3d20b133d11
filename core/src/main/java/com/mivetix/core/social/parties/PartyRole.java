package com.mivetix.core.social.parties;

/**
 * A member's role in a {@link Party}.
 */
public enum PartyRole {
    /** Created the party; leaving disbands it. */
    LEADER,
    /** Any other member. */
    MEMBER
}
