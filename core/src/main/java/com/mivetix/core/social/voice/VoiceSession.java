/*
 * Guards a join-ordered userId-to-participant map with the session's own lock, while the session
 * and channel ids are final. Participant records are immutable, so mute and unmute swap in a new
 * record. join and leave are package-private for the manager and report through their return value
 * whether anything changed.
 */
package com.mivetix.core.social.voice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A voice session bound to one channel, with its participants. Created by
 * {@link VoiceSessionManager}.
 */
public class VoiceSession {

    private final String sessionId;
    private final String channelId;
    // userId -> participant, in join order
    private final Map<String, VoiceParticipant> participants = new LinkedHashMap<>();

    VoiceSession(String sessionId, String channelId) {
        this.sessionId = sessionId;
        this.channelId = channelId;
    }

    /** @return the session id */
    public String sessionId() {
        return sessionId;
    }

    /** @return the channel this session belongs to */
    public String channelId() {
        return channelId;
    }

    /**
     * Returns the participants.
     *
     * @return a copy, in join order
     */
    public synchronized List<VoiceParticipant> getParticipants() {
        // Returns a copy, so callers can iterate without the lock while others join or leave.
        return new ArrayList<>(participants.values());
    }

    /**
     * Returns one participant.
     *
     * @param userId the participant's user id
     * @return the participant, or null when the user is not in the session
     */
    public synchronized VoiceParticipant getParticipant(String userId) {
        return participants.get(userId);
    }

    /**
     * Marks a participant muted; nothing happens for a user not in the session.
     *
     * @param userId the participant's user id
     */
    public void muteParticipant(String userId) {
        // Locking happens inside setMuted, so this method needs no lock of its own.
        setMuted(userId, true);
    }

    /**
     * Clears a participant's mute; nothing happens for a user not in the session.
     *
     * @param userId the participant's user id
     */
    public void unmuteParticipant(String userId) {
        setMuted(userId, false);
    }

    /**
     * computeIfPresent does nothing for an absent user, so muting a non-participant creates no
     * entry; for example, muting u1 twice leaves a single muted entry.
     */
    private synchronized void setMuted(String userId, boolean muted) {
        // Participants are immutable, so the entry is replaced in place (keeping its order).
        participants.computeIfPresent(userId,
                (id, p) -> new VoiceParticipant(p.userId(), p.displayName(), muted));
    }

    /** Adds an unmuted participant; false when the user is already in the session. */
    synchronized boolean join(String userId, String displayName) {
        // putIfAbsent returns null only when nothing was there, so a repeat join keeps the first
        // entry with its name and mute state.
        return participants.putIfAbsent(userId, new VoiceParticipant(userId, displayName, false)) == null;
    }

    /** Removes a participant; false when the user was not in the session. */
    synchronized boolean leave(String userId) {
        return participants.remove(userId) != null;
    }
}
