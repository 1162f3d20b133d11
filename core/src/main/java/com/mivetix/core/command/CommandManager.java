package com.mivetix.core.command;

import com.mivetix.api.event.EventBus;
import com.mivetix.api.permission.PermissionSystem;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The core command framework: a registry of command definitions, the executor that runs them
 * and the macro recorder that records and replays them.
 */
public class CommandManager {

    private static final Logger log = LoggerFactory.getLogger(CommandManager.class);

    private final CommandRegistry registry = new CommandRegistry();
    private final CommandExecutor executor;
    private final CommandMacroRecorder macroRecorder;

    /**
     * Creates a command manager with an empty registry.
     *
     * @param permissions checks commands that require a permission
     * @param eventBus    the client's event bus; no command events are defined, so nothing is
     *                    posted to it
     */
    public CommandManager(PermissionSystem permissions, EventBus eventBus) {
        this.executor = new CommandExecutor(registry, permissions);
        this.macroRecorder = new CommandMacroRecorder(executor);
        log.debug("Command manager created");
    }

    /**
     * Registers a command.
     *
     * @throws IllegalArgumentException when its id, name or an alias is already taken
     */
    public void register(CommandRegistry.CommandDefinition definition) {
        registry.register(definition);
    }

    /**
     * Runs a registered command in the background.
     *
     * @param commandId the definition's id, e.g. "hero.help"
     * @param args      arguments bound by name
     * @return completes with the result, possibly on another thread; a failed command gives a
     *         result with success false and a message
     */
    public CompletableFuture<CommandExecutor.ExecutionResult> execute(String commandId, Map<String, Object> args) {
        return executor.execute(commandId, args);
    }

    /**
     * Returns the registry of this manager.
     */
    public CommandRegistry getRegistry() {
        return registry;
    }

    /**
     * Returns the macro recorder, which records the commands this manager runs.
     */
    public CommandMacroRecorder getMacroRecorder() {
        return macroRecorder;
    }
}
