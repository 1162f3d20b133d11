package com.mivetix.core.command;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Registry of command definitions, looked up by id or by the word typed after {@code /hc}.
 */
public class CommandRegistry {

    private static final Logger log = LoggerFactory.getLogger(CommandRegistry.class);

    /** Groups for listing commands. */
    public enum Category {
        /** Commands about the client's screens and features. */
        UI,
        /** Commands about the client itself (version, state). */
        SYSTEM
    }

    /**
     * One positional argument of a command.
     *
     * @param name        key under which the value is bound in the argument map
     * @param type        expected value type
     * @param required    whether execution fails when the argument is missing
     * @param description help text
     */
    public record CommandArgument(String name, Class<?> type, boolean required, String description) {
    }

    /**
     * A command: what it is called, how it is listed and what runs it.
     *
     * @param id                 unique id passed to {@link CommandManager#execute}, e.g. "hero.help"
     * @param name               the word typed after {@code /hc}, e.g. "help"
     * @param description        help text, may be null
     * @param category           listing group
     * @param source             who registered it, e.g. "mod"
     * @param since              version that added it
     * @param aliases            other words that find this command
     * @param examples           example command lines with what each does
     * @param arguments          ordered argument definitions (positional binding)
     * @param resultType         type of the handler's result; another type is a failure
     * @param requiresPermission whether execution needs a permission check
     * @param permission         permission id to check; null means the command id
     * @param deprecated         whether the command is on its way out (a warning is logged)
     * @param replacement        name of the command to use instead, may be null
     * @param metadata           free-form extra data
     * @param handler            runs the command with its bound arguments and returns its data
     */
    public record CommandDefinition(String id, String name, String description, Category category,
                                    String source, String since, List<String> aliases,
                                    Map<String, String> examples, List<CommandArgument> arguments,
                                    Class<?> resultType, boolean requiresPermission, String permission,
                                    boolean deprecated, String replacement, Map<String, Object> metadata,
                                    Function<Map<String, Object>, Object> handler) {

        /** Checks the required parts and replaces null collections with empty ones. */
        public CommandDefinition {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(name, "name");
            Objects.requireNonNull(handler, "handler");
            aliases = aliases == null ? List.of() : List.copyOf(aliases);
            examples = examples == null ? Map.of() : Map.copyOf(examples);
            arguments = arguments == null ? List.of() : List.copyOf(arguments);
            metadata = metadata == null ? Map.of() : Map.copyOf(metadata);
        }
    }

    // Insertion order is kept so listings show commands in registration order.
    private final Map<String, CommandDefinition> byId = new LinkedHashMap<>();
    private final Map<String, CommandDefinition> byWord = new HashMap<>();

    /**
     * Creates an empty registry.
     */
    public CommandRegistry() {
    }

    /**
     * Adds a definition.
     *
     * @throws IllegalArgumentException when its id, name or an alias is already taken
     */
    public synchronized void register(CommandDefinition definition) {
        if (byId.containsKey(definition.id())) {
            throw new IllegalArgumentException("Command id already registered: " + definition.id());
        }
        List<String> words = new ArrayList<>();
        words.add(key(definition.name()));
        definition.aliases().forEach(alias -> words.add(key(alias)));
        for (String word : words) {
            if (byWord.containsKey(word)) {
                throw new IllegalArgumentException("Command name already registered: " + word);
            }
        }
        byId.put(definition.id(), definition);
        words.forEach(word -> byWord.put(word, definition));
        log.debug("Registered command {} as /hc {}", definition.id(), definition.name());
    }

    /**
     * Finds a definition by the name or an alias, ignoring case.
     *
     * @param name the command word, e.g. "help"
     * @return the definition, or empty for an unknown word
     */
    public synchronized Optional<CommandDefinition> get(String name) {
        return name == null ? Optional.empty() : Optional.ofNullable(byWord.get(key(name)));
    }

    /** Finds a definition by its id. */
    synchronized Optional<CommandDefinition> getById(String id) {
        return Optional.ofNullable(byId.get(id));
    }

    /**
     * Returns every definition in registration order, as a copy.
     */
    public synchronized List<CommandDefinition> getAll() {
        return List.copyOf(byId.values());
    }

    /**
     * Returns the number of registered commands.
     */
    public synchronized int getCommandCount() {
        return byId.size();
    }

    private static String key(String word) {
        return word.toLowerCase(Locale.ROOT);
    }
}
