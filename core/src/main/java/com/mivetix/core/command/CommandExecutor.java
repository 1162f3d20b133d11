/*
 * Runs registered commands off the caller's thread and reports each outcome as a result value.
 * execute copies the arguments and queues run on a shared single worker. run looks up the
 * definition, then checks permission, required arguments and deprecation, calls the handler,
 * checks the result type and finally notifies listeners. Any check that fails ends run early with
 * a failure result and no listener call.
 */
package com.mivetix.core.command;

import com.mivetix.api.permission.PermissionSystem;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * Runs commands from a registry after checking permissions and required arguments.
 *
 * <p>Commands run one at a time, in the order they were submitted, on one background thread,
 * so a caller's callback may run on that thread.
 */
public class CommandExecutor {

    private static final Logger log = LoggerFactory.getLogger(CommandExecutor.class);

    // One daemon thread for all executors: commands never overlap and never keep the JVM alive.
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "mivetix-commands");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * The outcome of one command.
     *
     * @param success whether the command ran and returned an accepted result
     * @param message why it failed; empty on success
     * @param data    what the command returned, if anything
     */
    public record ExecutionResult(boolean success, String message, Optional<Object> data) {

        /**
         * A null return becomes an empty Optional, so a success with no data is still a success.
         */
        static ExecutionResult ok(Object data) {
            return new ExecutionResult(true, "", Optional.ofNullable(data));
        }

        static ExecutionResult failure(String message) {
            return new ExecutionResult(false, message, Optional.empty());
        }
    }

    private final CommandRegistry registry;
    private final PermissionSystem permissions;
    // Told about each command that succeeded (the macro recorder listens here).
    private final List<BiConsumer<String, Map<String, Object>>> listeners = new CopyOnWriteArrayList<>();

    /**
     * Creates an executor over a registry.
     *
     * @param registry    where command ids are looked up
     * @param permissions checks commands that require a permission
     */
    public CommandExecutor(CommandRegistry registry, PermissionSystem permissions) {
        // Null dependencies fail at construction rather than later on the worker thread.
        this.registry = Objects.requireNonNull(registry, "registry");
        this.permissions = Objects.requireNonNull(permissions, "permissions");
    }

    /**
     * Runs a registered command in the background.
     *
     * @param commandId the definition's id
     * @param args      bound arguments by name; null means none
     * @return completes with the result; a failure is a result with success false, never an
     *         exceptional completion
     */
    public CompletableFuture<ExecutionResult> execute(String commandId, Map<String, Object> args) {
        // A copy, so later changes by the caller don't reach the command (null values allowed).
        Map<String, Object> bound = args == null ? Map.of() : Collections.unmodifiableMap(new HashMap<>(args));
        // The caller returns at once, and the future completes on the worker thread after run
        // finishes.
        return CompletableFuture.supplyAsync(() -> run(commandId, bound), WORKER);
    }

    /** Adds a listener called with the id and arguments of every command that succeeded. */
    void addListener(BiConsumer<String, Map<String, Object>> listener) {
        // Copy-on-write, so run iterates a snapshot; a listener added while a command is notifying
        // is called only from the next command on.
        listeners.add(listener);
    }

    private ExecutionResult run(String commandId, Map<String, Object> args) {
        Optional<CommandRegistry.CommandDefinition> found = registry.getById(commandId);
        if (found.isEmpty()) {
            return ExecutionResult.failure("Unknown command: " + commandId);
        }
        CommandRegistry.CommandDefinition def = found.get();
        if (def.requiresPermission()) {
            // A command that requires a permission but names none is checked under its own id.
            String permission = def.permission() != null ? def.permission() : def.id();
            if (!permissions.check(permission)) {
                return ExecutionResult.failure("Permission denied: " + permission);
            }
        }
        for (CommandRegistry.CommandArgument argument : def.arguments()) {
            // Only presence counts, so a key bound to null satisfies a required argument;
            // arguments that are not declared are passed on unchecked.
            if (argument.required() && !args.containsKey(argument.name())) {
                return ExecutionResult.failure("Missing argument: " + argument.name());
            }
        }
        if (def.deprecated()) {
            // A deprecated command logs its replacement, if any, and still runs.
            log.warn("Command /hc {} is deprecated{}", def.name(),
                    def.replacement() != null ? ", use /hc " + def.replacement() : "");
        }

        Object data;
        try {
            data = def.handler().apply(args);
        } catch (RuntimeException e) {
            log.warn("Command {} failed", def.id(), e);
            // An exception without a message reports its class name, e.g. "Command failed:
            // NullPointerException".
            String reason = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            return ExecutionResult.failure("Command failed: " + reason);
        }
        // A null result, or a definition without a result type, skips the check; a returned value
        // of the wrong type fails even though the handler ran.
        if (data != null && def.resultType() != null && !def.resultType().isInstance(data)) {
            return ExecutionResult.failure("Command " + def.name() + " returned "
                    + data.getClass().getSimpleName() + ", expected " + def.resultType().getSimpleName());
        }

        for (BiConsumer<String, Map<String, Object>> listener : listeners) {
            try {
                // A throwing listener is logged and skipped, so it changes neither the result nor
                // the calls to the other listeners.
                listener.accept(def.id(), args);
            } catch (RuntimeException e) {
                log.warn("Command listener failed for {}", def.id(), e);
            }
        }
        return ExecutionResult.ok(data);
    }
}
