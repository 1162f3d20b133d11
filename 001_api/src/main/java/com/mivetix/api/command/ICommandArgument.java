package com.mivetix.api.command;

/**
 * Argument definition for a command.
 */
public interface ICommandArgument {

    /**
     * Key under which the parsed value appears in ICommandContext.args().
     */
    String name();

    String type();

    boolean required();

    String description();
}
