/*
 * Tests the friend-request flow on a fresh store for each test. Sending creates a record that the
 * store lists as pending, accepting moves it to the friends list, and removing it allows a new
 * request. The manager writes into the store it was given, so the tests check results by reading
 * that store.
 */
package com.mivetix.core.social.friends;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FriendRequestManagerTest {

    private FriendStore store;
    private FriendRequestManager manager;

    @BeforeEach
    void setUp() {
        store = new FriendStore();
        manager = new FriendRequestManager(store);
    }

    @Test
    void sentRequestIsPendingUntilAccepted() {
        FriendRecord sent = manager.sendRequest("steve", "Steve");
        // The record that the send returns is the one the store lists as pending incoming.
        assertEquals(List.of(sent), store.getPendingIncoming());
        assertTrue(store.getFriends().isEmpty());

        manager.acceptRequest(sent.relationshipId());
        assertTrue(store.getPendingIncoming().isEmpty());
        assertEquals(List.of(sent), store.getFriends());
    }

    @Test
    void secondRequestToSameUserReturnsNull() {
        FriendRecord sent = manager.sendRequest("steve", "Steve");
        // A second request to the same user returns null both while the first is pending and after
        // it has been accepted.
        assertNull(manager.sendRequest("steve", "Steve"));
        manager.acceptRequest(sent.relationshipId());
        assertNull(manager.sendRequest("steve", "Steve"));
    }

    @Test
    void removedFriendCanBeRequestedAgain() {
        FriendRecord sent = manager.sendRequest("steve", "Steve");
        manager.acceptRequest(sent.relationshipId());
        // Once the friend is removed, a new request to the same user succeeds again.
        manager.removeFriend(sent.relationshipId());
        assertTrue(store.getFriends().isEmpty());
        assertEquals("steve", manager.sendRequest("steve", "Steve").userId());
    }
}
