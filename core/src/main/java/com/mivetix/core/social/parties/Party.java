/*
 * Guards a join-ordered userId-to-member map with the party's own lock, while the id, name and cap
 * are final and read without it. The cap is enforced only in addMember, and the package-private
 * constructor means parties are created within this package.
 */
package com.mivetix.core.social.parties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A party: a named group of members with a size cap. Created by {@link PartyManager}.
 */
public class Party {

    private final String id;
    private final String name;
    private final int maxMembers;
    // userId -> member, in join order
    private final Map<String, PartyMember> members = new LinkedHashMap<>();

    Party(String id, String name, int maxMembers) {
        this.id = id;
        this.name = name;
        this.maxMembers = maxMembers;
    }

    /** @return the party id */
    public String id() {
        return id;
    }

    /** @return the party name */
    public String name() {
        return name;
    }

    /** @return the most members the party can hold */
    public int maxMembers() {
        return maxMembers;
    }

    /** @return the current number of members */
    public synchronized int memberCount() {
        return members.size();
    }

    /**
     * Adds a member.
     *
     * @param member the new member
     * @return false when the party is full or the user is already a member
     */
    public synchronized boolean addMember(PartyMember member) {
        // For example, with a cap of 8 and 8 members, the ninth join returns false, and a cap of 0
        // refuses every join. A repeated userId is refused even when there is room, so the first
        // entry stays.
        if (members.size() >= maxMembers || members.containsKey(member.userId())) return false;
        members.put(member.userId(), member);
        return true;
    }

    /**
     * Removes a member; nothing happens for a user who is not in the party.
     *
     * @param userId the member's user id
     */
    public synchronized void removeMember(String userId) {
        // The member's role is not inspected, so removing the leader is handled like removing
        // anyone else.
        members.remove(userId);
    }

    /**
     * Returns a member by user id.
     *
     * @param userId the member's user id
     * @return the member, or null when the user is not in the party
     */
    public synchronized PartyMember getMember(String userId) {
        return members.get(userId);
    }
}
