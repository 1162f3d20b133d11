/*
 * Tests that the command registry finds commands by name or alias regardless of case, and that it
 * refuses a second command using a name that is already taken.
 */
package com.mivetix.core.command;

import org.junit.jupiter.api.Test;

import static com.mivetix.core.command.Commands.command;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandRegistryTest {

    @Test
    void findsByNameOrAliasIgnoringCase() {
        CommandRegistry registry = new CommandRegistry();
        registry.register(command("help", args -> "ok"));

        // The command was registered as "help", so finding it through "HELP" shows that lookup
        // ignores case. The alias comes from the helper, which always adds name plus "-alias".
        assertEquals("test.help", registry.get("HELP").orElseThrow().id());
        assertEquals("test.help", registry.get("help-alias").orElseThrow().id());
        assertTrue(registry.get("nope").isEmpty());
    }

    @Test
    void rejectsATakenName() {
        CommandRegistry registry = new CommandRegistry();
        registry.register(command("help", args -> "ok"));
        // This definition has a different id but the same name, "help", with its other fields left
        // empty. The registration must throw, and the count must stay at one.
        CommandRegistry.CommandDefinition clash = new CommandRegistry.CommandDefinition("other.help", "Help",
                null, CommandRegistry.Category.UI, null, null, null, null, null, null, false, null, false, null,
                null, args -> null);

        assertThrows(IllegalArgumentException.class, () -> registry.register(clash));
        assertEquals(1, registry.getCommandCount());
    }
}
