package com.mivetix.api.command;

/**
 * Parses raw command strings into structured ICommand invocations.
 */
public interface ICommandParser {

    /**
     * Parse a command line into a ParsedCommand.
     *
     * @param commandLine the raw input (e.g., "/waypoint home 100 64 -200")
     * @return parsed command
     */
    ParsedCommand parse(String commandLine) throws CommandParseException;
}
