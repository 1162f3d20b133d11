package com.mivetix.api.command;

import java.util.Map;

/**
 * A parsed command invocation.
 */
public record ParsedCommand(String commandName, String[] rawArgs,
                             Map<String, Object> args) {}
