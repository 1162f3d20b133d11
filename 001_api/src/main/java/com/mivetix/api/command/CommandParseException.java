package com.mivetix.api.command;

/**
 * Thrown when a command cannot be parsed.
 */
public class CommandParseException extends Exception {

    /**
     * Checked exception, so callers of ICommandParser.parse must catch or declare it.
     */
    public CommandParseException(String message) {
        super(message);
    }
}
