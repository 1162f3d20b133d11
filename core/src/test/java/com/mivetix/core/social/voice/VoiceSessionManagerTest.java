/*
 * Tests VoiceSessionManager. Sessions are keyed by channel, so creating one twice gives back the
 * same object. A user joins a session by its id only once and can leave it. Joining an id that no
 * session has fails.
 */
package com.mivetix.core.social.voice;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VoiceSessionManagerTest {

    private VoiceSessionManager manager;

    /**
     * A new manager per test, so a session made in one test is never found in another.
     */
    @BeforeEach
    void setUp() {
        manager = new VoiceSessionManager();
    }

    @Test
    void oneSessionPerChannel() {
        assertNull(manager.findSessionByChannel("general"));
        VoiceSession session = manager.createSession("general");
        // A second createSession for "general" returns the session already made, not a new one.
        assertSame(session, manager.createSession("general"));
        assertSame(session, manager.findSessionByChannel("general"));
    }

    @Test
    void joinOnceThenLeave() {
        VoiceSession session = manager.createSession("general");
        assertTrue(manager.joinSession(session.sessionId(), "u1", "One"));
        assertFalse(manager.joinSession(session.sessionId(), "u1", "One"));
        // The participant is compared by value: id u1, name One, not muted, which is the state a
        // join leaves it in.
        assertEquals(List.of(new VoiceParticipant("u1", "One", false)), session.getParticipants());

        manager.leaveSession(session.sessionId(), "u1");
        assertTrue(session.getParticipants().isEmpty());
    }

    @Test
    void joinUnknownSessionFails() {
        // No session has the id "missing", so the join returns false instead of throwing.
        assertFalse(manager.joinSession("missing", "u1", "One"));
    }
}
