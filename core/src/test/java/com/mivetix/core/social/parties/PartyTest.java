/*
 * Tests Party's own membership rules with a capacity of 2: an add past the capacity, or of an id
 * already present, returns false, and a removed member can no longer be looked up.
 */
package com.mivetix.core.social.parties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PartyTest {

    /**
     * A plain MEMBER whose id also serves as its name; the last two arguments are the same for
     * every member built here.
     */
    private static PartyMember member(String id) {
        return new PartyMember(id, id, PartyRole.MEMBER, false, 0L);
    }

    @Test
    void addMemberRefusesWhenFull() {
        Party party = new Party("p", "Party", 2);
        assertTrue(party.addMember(member("a")));
        assertTrue(party.addMember(member("b")));
        // a and b fill the capacity of 2, so the third add is refused.
        assertFalse(party.addMember(member("c")));
    }

    @Test
    void addMemberRefusesDuplicate() {
        Party party = new Party("p", "Party", 2);
        assertTrue(party.addMember(member("a")));
        assertFalse(party.addMember(member("a")));
    }

    @Test
    void kickedMemberIsGone() {
        Party party = new Party("p", "Party", 2);
        party.addMember(member("a"));
        party.removeMember("a");
        assertNull(party.getMember("a"));
    }
}
