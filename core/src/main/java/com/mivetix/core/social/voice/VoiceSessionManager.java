/*
 * Keeps voice sessions in a map keyed by session id, guarded by the manager's lock, and keeps at
 * most one session per channel by checking for an existing one under that same lock. Joining and
 * leaving look a session up under the manager's lock, then call the session, which locks itself.
 * Local playback volume and speaker mute are volatile fields kept apart from the sessions, so they
 * are read and set without any lock.
 */
package com.mivetix.core.social.voice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Keeps the voice sessions in memory, at most one per channel, and lets users join and leave
 * them.
 */
public class VoiceSessionManager {

    private static final Logger log = LoggerFactory.getLogger(VoiceSessionManager.class);

    // sessionId -> session
    private final Map<String, VoiceSession> sessions = new LinkedHashMap<>();
    // the local listener's playback volume (0..100) and speaker mute
    private volatile int volume = 80;
    /**
     * volatile lets a value set on one thread be seen by readers on other threads without the
     * manager lock. Speaker mute starts false and volume starts at 80.
     */
    private volatile boolean speakerMuted;

    /** Creates a manager with no sessions. */
    public VoiceSessionManager() {
    }

    /**
     * Returns a session by id.
     *
     * @param sessionId session id
     * @return the session, or null when unknown
     */
    public synchronized VoiceSession getSession(String sessionId) {
        return sessions.get(sessionId);
    }

    /**
     * Returns the session of a channel.
     *
     * @param channelId channel id
     * @return the session, or null when the channel has none
     */
    public synchronized VoiceSession findSessionByChannel(String channelId) {
        for (VoiceSession session : sessions.values()) {
            // createSession rejects a null channel id, so channelId() is never null here; a null
            // argument matches nothing and returns null.
            if (session.channelId().equals(channelId)) return session;
        }
        return null;
    }

    /**
     * Returns the session that holds a user.
     *
     * @param userId the user's id
     * @return the first session the user is in, or null when the user is in none
     */
    public synchronized VoiceSession findSessionOf(String userId) {
        for (VoiceSession session : sessions.values()) {
            // A user can join sessions of several channels, since join checks only its own
            // session, so this returns the earliest created. Holding the manager lock while
            // getParticipant takes each session's lock keeps the order manager, then session.
            if (session.getParticipant(userId) != null) return session;
        }
        return null;
    }

    /**
     * Creates the session of a channel. A channel has at most one session, so when it already has
     * one, that session is returned instead.
     *
     * @param channelId channel id, not null
     * @return the channel's session
     */
    public synchronized VoiceSession createSession(String channelId) {
        Objects.requireNonNull(channelId, "channelId");
        // The lock is reentrant, so this call runs inside the synchronized method and makes the
        // check and the insert one step. For example, calling createSession("lobby") twice returns
        // the same session and logs once.
        VoiceSession existing = findSessionByChannel(channelId);
        if (existing != null) return existing;
        VoiceSession session = new VoiceSession(UUID.randomUUID().toString(), channelId);
        sessions.put(session.sessionId(), session);
        log.info("Voice session {} created for channel '{}'", session.sessionId(), channelId);
        return session;
    }

    /**
     * Adds a user to a session, unmuted.
     *
     * @param sessionId   session id
     * @param userId      the user's id
     * @param displayName the user's display name
     * @return false when the session is unknown or the user is already in it
     */
    public boolean joinSession(String sessionId, String userId, String displayName) {
        // getSession releases the manager lock on return, so the join below runs under the
        // session's lock alone.
        VoiceSession session = getSession(sessionId);
        if (session == null) {
            log.warn("No voice session {}", sessionId);
            return false;
        }
        boolean joined = session.join(userId, displayName);
        if (joined) log.info("{} joined voice channel '{}'", userId, session.channelId());
        return joined;
    }

    /**
     * Removes a user from a session; nothing happens when either is unknown.
     *
     * @param sessionId session id
     * @param userId    the user's id
     */
    public void leaveSession(String sessionId, String userId) {
        VoiceSession session = getSession(sessionId);
        if (session != null && session.leave(userId)) {
            log.info("{} left voice channel '{}'", userId, session.channelId());
        }
    }

    /** @return the local playback volume, 0..100 */
    public int getVolume() {
        return volume;
    }

    /**
     * Sets the local playback volume.
     *
     * @param volume the volume, clamped to 0..100
     */
    public void setVolume(int volume) {
        // For example, 150 becomes 100, -5 becomes 0, and 42 stays 42.
        this.volume = Math.max(0, Math.min(100, volume));
    }

    /** @return whether the local speaker is muted */
    public boolean isSpeakerMuted() {
        return speakerMuted;
    }

    /**
     * Mutes or unmutes the local speaker.
     *
     * @param speakerMuted true to mute
     */
    public void setSpeakerMuted(boolean speakerMuted) {
        this.speakerMuted = speakerMuted;
    }
}
