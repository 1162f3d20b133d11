package com.mivetix.api.command;

import java.util.Collection;

/**
 * Registry of all available commands.
 */
public interface ICommandRegistry {

    /** Register a command. */
    void register(ICommand command);

    /** Unregister a command by ID. */
    void unregister(String commandId);

    /** Find a command by name or alias. */
    ICommand find(String nameOrAlias);

    /** Get all registered commands. */
    Collection<ICommand> all();

    /** Get commands by category. */
    Collection<ICommand> byCategory(String category);
}
