package com.mivetix.api.command;

import java.util.List;

/**
 * Base interface for all client commands (e.g., /waypoint, /pack, /settings).
 */
public interface ICommand {

    /** Unique command identifier (e.g., "Hero:waypoint"). */
    String id();

    /** Display name. */
    String name();

    /** Description of what the command does. */
    String description();

    /** Usage syntax (e.g., "/waypoint <name> [dimension]"). */
    String usage();

    /** Category for grouping in help. */
    String category();

    /**
     * Execute the command.
     *
     * @param ctx the command context
     * @return true if executed successfully
     */
    boolean execute(ICommandContext ctx) throws Exception;

    /** Command aliases (if any). */
    default List<String> aliases() {
        // Immutable empty list by default, so a command has no aliases unless it overrides this.
        return List.of();
    }

    /** Arguments this command accepts. */
    default List<ICommandArgument> arguments() {
        // Immutable empty default for a command that declares no arguments; override to describe
        // parameters.
        return List.of();
    }
}
