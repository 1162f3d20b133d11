/*
 * Tests the parser that splits a typed line into a command name and its raw argument strings,
 * including quoting, blank input and malformed quotes.
 */
package com.mivetix.core.command;

import com.mivetix.api.command.CommandParseException;
import com.mivetix.api.command.ParsedCommand;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CommandParserTest {

    private final CommandParser parser = new CommandParser();

    @Test
    void splitsWordAndArgumentsKeepingQuotedSpaces() throws CommandParseException {
        // The line is /say, two spaces, the quoted text hello \"world\", and then x. The leading
        // slash is dropped, the double space produces no empty argument, and escaped quotes inside
        // the quoted text become plain quotes.
        ParsedCommand parsed = parser.parse("/say  \"hello \\\"world\\\"\" x");
        assertEquals("say", parsed.commandName());
        assertArrayEquals(new String[] {"hello \"world\"", "x"}, parsed.rawArgs());
    }

    @Test
    void blankLineGivesEmptyCommandName() throws CommandParseException {
        ParsedCommand parsed = parser.parse("   ");
        // A blank line is not an error: it gives an empty name and no arguments.
        assertEquals("", parsed.commandName());
        assertEquals(0, parsed.rawArgs().length);
    }

    @Test
    void unclosedQuoteIsAParseError() {
        assertThrows(CommandParseException.class, () -> parser.parse("say \"hello"));
    }

    @Test
    void emptyQuotedCommandWordIsAParseError() {
        // A quoted empty word used as the command name is rejected, unlike a blank line.
        assertThrows(CommandParseException.class, () -> parser.parse("\"\" x"));
    }
}
