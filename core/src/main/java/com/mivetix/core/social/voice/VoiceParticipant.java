package com.mivetix.core.social.voice;

/**
 * One participant of a {@link VoiceSession}.
 *
 * @param userId      the participant's user id
 * @param displayName the participant's display name
 * @param muted       whether the participant's microphone is muted
 */
public record VoiceParticipant(String userId, String displayName, boolean muted) {
}
