/*
 * Tests muting on a VoiceSession used directly, without a manager: after one join, the only
 * participant's muted flag follows mute and then unmute.
 */
package com.mivetix.core.social.voice;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VoiceSessionTest {

    @Test
    void muteAndUnmuteParticipant() {
        VoiceSession session = new VoiceSession("s", "general");
        session.join("u1", "One");
        session.muteParticipant("u1");
        // getParticipants is read again after each change, so these checks hold whether it returns
        // a copy or a live view.
        assertTrue(session.getParticipants().get(0).muted());
        session.unmuteParticipant("u1");
        assertFalse(session.getParticipants().get(0).muted());
    }
}
