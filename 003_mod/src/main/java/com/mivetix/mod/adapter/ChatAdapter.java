package com.mivetix.mod.adapter;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.compat.McCompat;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Chat adapter.
 * Sends messages and renders chat UI elements.
 */
public class ChatAdapter {
    private static final Logger log = LoggerFactory.getLogger(ChatAdapter.class);

    /**
     * Send a chat message to the server.
     * @param message Message text
     */
    public void sendMessage(String message) {
        // Without a player or its connection the client is not in a world; the message is dropped
        // and nothing is logged.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.player.connection == null) return;
        mc.player.connection.sendChat(message);
        log.info("Sent chat message: {}", message);
    }

    /**
     * Add an info message to chat (client-side).
     * @param message Message text
     */
    public void addToChat(String message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // false puts the text in the chat history; addToActionBar passes true to show it above the
        // hotbar.
        McCompat.displayClientMessage(mc.player, Component.literal(message), false);
    }

    /**
     * Add a message with the colored "[Hero]" prefix.
     * @param prefix Not used; the prefix is always "[Hero]"
     * @param message Message text
     */
    public void addToChatWithPrefix(String prefix, String message) {
        // §r resets formatting after the prefix so the message text does not inherit its color.
        String formatted = "§6[Hero]§r " + message;
        addToChat(formatted);
    }

    /**
     * Add a message to the action bar (above hotbar).
     * @param message Message text
     */
    public void addToActionBar(String message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        McCompat.displayClientMessage(mc.player, Component.literal(message), true);
    }

    /**
     * Send a command to the server (e.g., /kill).
     * @param command Command text (without leading /)
     */
    public void sendCommand(String command) {
        Minecraft mc = Minecraft.getInstance();
        // Same guard as sendMessage: with no player connection the command is dropped without
        // logging.
        if (mc.player == null || mc.player.connection == null) return;
        mc.player.connection.sendCommand(command);
        log.info("Sent command: {}", command);
    }
}
