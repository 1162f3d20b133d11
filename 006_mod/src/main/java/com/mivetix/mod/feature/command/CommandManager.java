/*
 * Keeps a static table of named commands, each a description plus a Runnable; register fills both
 * maps under one name, execute runs the action for "/hc <name>" input, and the two readers serve
 * the descriptions.
 */
package com.mivetix.mod.feature.command;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandManager {
    private static final Logger log = LoggerFactory.getLogger(CommandManager.class);
    /**
     * Insertion-ordered, so getCommands lists names in first-registration order; registering a
     * name again replaces it in place.
     */
    private static final Map<String, String> commandDescriptions = new LinkedHashMap<>();
    private static final Map<String, Runnable> commandActions = new LinkedHashMap<>();

    public static void register(String name, String description, Runnable action) {
        commandDescriptions.put(name, description);
        commandActions.put(name, action);
    }

    public static boolean execute(String input) {
        if (!input.startsWith("/hc ")) return false;
        String[] parts = input.substring(4).split(" ");
        // Input of only spaces after "/hc " splits to an empty array, which is caught here.
        if (parts.length == 0) return false;
        // Only the first word is used, lowercased: "/hc Help me" looks up "help".
        String cmd = parts[0].toLowerCase();
        Runnable action = commandActions.get(cmd);
        if (action == null) {
            log.info("Unknown command: /hc {}. Type /hc help for available commands.", cmd);
            return false;
        }
        // A throwing action is logged, and the input still counts as handled.
        try {
            action.run();
        } catch (Exception e) {
            log.error("Error executing /hc {}: {}", cmd, e.getMessage());
        }
        return true;
    }

    public static String getDescription(String name) {
        return commandDescriptions.getOrDefault(name, "No description");
    }

    public static List<String> getCommands() {
        return List.copyOf(commandDescriptions.keySet());
    }
}
