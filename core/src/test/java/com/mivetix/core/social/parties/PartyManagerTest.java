/*
 * Tests PartyManager. A new party has its creator as its only member, with the LEADER role, and is
 * found through that member's id. Disbanding removes it from both the party list and the member
 * lookup.
 */
package com.mivetix.core.social.parties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PartyManagerTest {

    @Test
    void creatorLeadsNewParty() {
        PartyManager manager = new PartyManager();
        Party party = manager.createParty("Squad", "lead", "Lead");
        assertEquals(PartyRole.LEADER, party.getMember("lead").role());
        assertEquals(1, party.memberCount());
        // assertSame, not assertEquals: the lookup must return the very Party object that
        // createParty returned.
        assertSame(party, manager.findPartyByMember("lead"));
    }

    @Test
    void disbandedPartyIsNoLongerFound() {
        PartyManager manager = new PartyManager();
        Party party = manager.createParty("Squad", "lead", "Lead");
        manager.disbandParty(party.id());
        assertTrue(manager.listParties().isEmpty());
        // Once the party is gone, the lookup gives null rather than throwing.
        assertNull(manager.findPartyByMember("lead"));
    }
}
