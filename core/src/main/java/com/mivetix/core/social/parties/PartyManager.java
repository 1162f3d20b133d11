/*
 * Keeps parties in a creation-ordered map guarded by the manager's lock, while each party also
 * locks itself; findPartyByMember takes a party's lock while holding the manager's. createParty is
 * the only path that adds to the map, seeding the party with its leader, and disbandParty only
 * removes the map entry.
 */
package com.mivetix.core.social.parties;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Keeps the parties in memory: create, find by member and disband.
 */
public class PartyManager {

    private static final Logger log = LoggerFactory.getLogger(PartyManager.class);

    /** Size cap of every party. */
    static final int MAX_MEMBERS = 8;

    // partyId -> party, in creation order
    private final Map<String, Party> parties = new LinkedHashMap<>();

    /** Creates a manager with no parties. */
    public PartyManager() {
    }

    /**
     * Returns all parties.
     *
     * @return a copy, in creation order
     */
    public synchronized List<Party> listParties() {
        return new ArrayList<>(parties.values());
    }

    /**
     * Creates a party with the given player as its leader and only member.
     *
     * @param name       party name
     * @param leaderId   the leader's user id
     * @param leaderName the leader's display name
     * @return the new party
     */
    public synchronized Party createParty(String name, String leaderId, String leaderName) {
        Objects.requireNonNull(leaderId, "leaderId");
        // Every party gets the same cap of 8 and a random UUID id.
        Party party = new Party(UUID.randomUUID().toString(), name, MAX_MEMBERS);
        // The leader starts not ready. Adding to a new, empty party always succeeds, so the result
        // is not checked.
        party.addMember(new PartyMember(leaderId, leaderName, PartyRole.LEADER, false,
                System.currentTimeMillis()));
        parties.put(party.id(), party);
        log.info("Party '{}' created by {}", name, leaderId);
        return party;
    }

    /**
     * Finds a party the user is a member of.
     *
     * @param userId the user's id
     * @return the first such party in creation order, or null when the user is in none
     */
    public synchronized Party findPartyByMember(String userId) {
        for (Party party : parties.values()) {
            // A user who is in several parties gets the one created first.
            if (party.getMember(userId) != null) return party;
        }
        return null;
    }

    /**
     * Deletes a party; nothing happens for an unknown id.
     *
     * @param partyId party id
     */
    public synchronized void disbandParty(String partyId) {
        // A caller still holding the Party can keep using it, but it no longer appears in
        // listParties or findPartyByMember.
        if (parties.remove(partyId) != null) log.info("Party {} disbanded", partyId);
    }
}
