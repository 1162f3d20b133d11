/*
 * Builds command definitions for the command tests. Each one has the id "test." plus its name, one
 * alias of its name plus "-alias", and String as its declared result type. That result type is why
 * a handler returning another type fails in the manager tests.
 */
package com.mivetix.core.command;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Builds command definitions for tests. */
final class Commands {

    private Commands() {
    }

    /**
     * Shorthand for a command with no arguments and no permission check.
     */
    static CommandRegistry.CommandDefinition command(String name, Function<Map<String, Object>, Object> handler) {
        return command(name, List.of(), false, null, handler);
    }

    static CommandRegistry.CommandDefinition command(String name, List<CommandRegistry.CommandArgument> arguments,
                                                     boolean requiresPermission, String permission,
                                                     Function<Map<String, Object>, Object> handler) {
        return new CommandRegistry.CommandDefinition("test." + name, name, "Test " + name,
                CommandRegistry.Category.UI, "test", "1.0", List.of(name + "-alias"), Map.of(), arguments,
                String.class, requiresPermission, permission, false, null, Map.of(), handler);
    }
}
