package com.mivetix.core.chat;

/**
 * Chat system, created in the core phase of bootstrap. No caller uses a member yet;
 * chat output goes through the mod's ChatAdapter.
 */
public class ChatManager {

    /** Creates an empty instance. */
    public ChatManager() {
    }
}
