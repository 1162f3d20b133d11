package com.mivetix.core.emotes;

/**
 * Emote system, created in the cosmetics phase of bootstrap. No caller uses a member yet.
 */
public class EmoteManager {

    /** Creates an empty instance. */
    public EmoteManager() {
    }
}
