package com.mivetix.api.command;

import java.util.Map;

/**
 * Context passed to command execution.
 */
public interface ICommandContext {

    /** The full command line string. */
    String commandLine();

    /** Raw arguments. */
    String[] rawArgs();

    /** Parsed argument map by name. */
    Map<String, Object> args();

    /** The world/game state reference. */
    Object world();

    /** The client instance. */
    Object client();

    /** Arbitrary data set by the parser. */
    Map<String, Object> metadata();
}
