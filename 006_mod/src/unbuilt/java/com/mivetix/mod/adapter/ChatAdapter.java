/*
 * Wraps chat output calls on the class_310 instance from method_1551. Every method reads it afresh
 * and does nothing when field_1724 is null; the two that send text also need field_1724.field_3944
 * and log what they sent, while the two display methods differ only in the boolean passed to
 * method_7353.
 */
package com.mivetix.mod.adapter;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * 聊天适配器
 */
public class ChatAdapter {
    
    private static final Logger log = LoggerFactory.getLogger(ChatAdapter.class);
    
    public void sendMessage(String message) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
            mc.field_1724.field_3944.method_45729(message);
            log.info("Sent chat message: {}", message);
        }
    }
    
    public void addToChat(String message) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        mc.field_1724.method_7353(class_2561.method_43470(message), false);
    }

    public void addToChatWithPrefix(String prefix, String message) {
        // Builds the text with a fixed leading tag and hands it to addToChat, which applies the
        // null check.
        addToChat("\u00a76[Hero]\u00a7r " + message);
    }

    public void addToActionBar(String message) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        mc.field_1724.method_7353(class_2561.method_43470(message), true);
    }

    public void sendCommand(String command) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
            mc.field_1724.field_3944.method_45730(command);
            log.info("Sent command: {}", command);
        }
    }
}
