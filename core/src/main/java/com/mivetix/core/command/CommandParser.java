package com.mivetix.core.command;

import com.mivetix.api.command.CommandParseException;
import com.mivetix.api.command.ICommandParser;
import com.mivetix.api.command.ParsedCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Splits a command line into the command word and its raw arguments.
 *
 * <p>Words are separated by whitespace. Double quotes keep spaces inside one argument
 * ({@code say "hello world"}), and inside quotes {@code \"} and {@code \\} stand for a quote and
 * a backslash. One leading slash is dropped. Arguments are bound to names later, against the
 * command's definition, so the parsed argument map is empty.
 */
public class CommandParser implements ICommandParser {

    /**
     * Creates a parser.
     */
    public CommandParser() {
    }

    /**
     * Parses a command line such as {@code help x}.
     *
     * @param commandLine the text after the command prefix; null or blank gives an empty
     *                    command name
     * @return the command word and the raw arguments
     * @throws CommandParseException when a quote is not closed or the command word is empty
     */
    @Override
    public ParsedCommand parse(String commandLine) throws CommandParseException {
        String line = commandLine == null ? "" : commandLine.strip();
        if (line.startsWith("/")) {
            line = line.substring(1);
        }
        List<String> words = split(line);
        if (words.isEmpty()) {
            return new ParsedCommand("", new String[0], Map.of());
        }
        String name = words.get(0);
        if (name.isEmpty()) {
            throw new CommandParseException("Missing command name");
        }
        String[] rawArgs = words.subList(1, words.size()).toArray(new String[0]);
        return new ParsedCommand(name, rawArgs, Map.of());
    }

    private static List<String> split(String line) throws CommandParseException {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean inWord = false;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"') {
                    quoted = false;
                } else if (c == '\\' && i + 1 < line.length()
                        && (line.charAt(i + 1) == '"' || line.charAt(i + 1) == '\\')) {
                    word.append(line.charAt(++i));
                } else {
                    word.append(c);
                }
            } else if (c == '"') {
                // A quote starts or continues a word, so "" is an empty argument.
                quoted = true;
                inWord = true;
            } else if (Character.isWhitespace(c)) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(c);
                inWord = true;
            }
        }
        if (quoted) {
            throw new CommandParseException("Unclosed quote in: " + line);
        }
        if (inWord) {
            words.add(word.toString());
        }
        return words;
    }
}
