/*
 * Calls CoreCommandBridge.execute directly and checks the outcome it returns. The tests cover
 * built-in commands, the optional chat prefix, unknown names, handlers that throw and handlers
 * that return nothing. A separate test installs the chat hook and checks which outgoing messages
 * it lets through. Custom commands are registered on the bridge's own CommandManager before they
 * are executed.
 */
package com.mivetix.mod.feature.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mivetix.core.command.CommandManager;
import com.mivetix.core.command.CommandRegistry;
import com.mivetix.core.event.EventBusImpl;
import com.mivetix.core.permission.PermissionSystemImpl;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import org.junit.jupiter.api.Test;

/** The command palette's synchronous path: CoreCommandBridge.execute(String). */
class CoreCommandBridgeExecuteTest {

    /**
     * A fresh manager for each test instance. The last argument supplies the version that the
     * version command reports.
     */
    private final CoreCommandBridge bridge = new CoreCommandBridge(
            new CommandManager(new PermissionSystemImpl(), new EventBusImpl()), null, () -> "9.9.9");

    @Test
    void builtInCommandReturnsItsOutput() {
        CoreCommandBridge.CommandOutcome outcome = bridge.execute("version");
        assertTrue(outcome.success());
        assertEquals("Hero Client v9.9.9", outcome.message());
    }

    @Test
    void chatPrefixIsAccepted() {
        // With the prefix, "/hc help" must behave like "help". The help text lists the prefixed
        // forms.
        CoreCommandBridge.CommandOutcome outcome = bridge.execute("/hc help");
        assertTrue(outcome.success());
        assertTrue(outcome.message().contains("/hc version"), outcome.message());
    }

    @Test
    void plainChatStartingWithThePrefixIsSent() {
        // With the hook installed, plain chat beginning with "hc" still goes out (true). The
        // command "hc version" is kept from reaching the server (false).
        bridge.installChatHook();
        assertTrue(ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage("hc hello"));
        assertFalse(ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage("hc version"));
    }

    @Test
    void unknownCommandFails() {
        CoreCommandBridge.CommandOutcome outcome = bridge.execute("nosuch");
        assertFalse(outcome.success());
        // Failures name the command in its prefixed form.
        assertEquals("Unknown command: /hc nosuch", outcome.message());
    }

    @Test
    void failingHandlerIsReportedNotThrown() {
        // Registered on the bridge's own manager, so execute finds it by its name, boom.
        bridge.commandManager().register(new CommandRegistry.CommandDefinition(
                "test.boom", "boom", "Always fails", CommandRegistry.Category.SYSTEM, "test", "1",
                List.of(), Map.of(), List.of(), String.class, false, null, false, null, Map.of(),
                args -> { throw new IllegalStateException("boom"); }));
        // The exception becomes a failed outcome, and its message is carried through.
        CoreCommandBridge.CommandOutcome outcome = bridge.execute("boom");
        assertFalse(outcome.success());
        assertTrue(outcome.message().contains("boom"), outcome.message());
    }

    @Test
    void successWithoutTextSaysDone() {
        bridge.commandManager().register(new CommandRegistry.CommandDefinition(
                "test.quiet", "quiet", "Returns nothing", CommandRegistry.Category.SYSTEM, "test", "1",
                List.of(), Map.of(), List.of(), String.class, false, null, false, null, Map.of(),
                args -> null));
        // A null result counts as success with a generic message.
        CoreCommandBridge.CommandOutcome outcome = bridge.execute("quiet");
        assertTrue(outcome.success());
        assertEquals("Done: /hc quiet", outcome.message());
    }
}
