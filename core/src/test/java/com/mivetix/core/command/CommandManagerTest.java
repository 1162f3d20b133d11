/*
 * Tests how the command manager turns a command id and an argument map into an execution result.
 * It checks the lookup, the required-argument check, the permission check, the handler call, and
 * how handler exceptions and results of the wrong type become failed results. Commands come from
 * the shared test helper, so their ids start with "test." and their declared result type is
 * String. The permission system is kept in a field so that one test can grant a level between two
 * runs.
 */
package com.mivetix.core.command;

import com.mivetix.api.permission.Permission;
import com.mivetix.core.permission.PermissionSystemImpl;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.mivetix.core.command.Commands.command;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandManagerTest {

    private final PermissionSystemImpl permissions = new PermissionSystemImpl();
    private final CommandManager manager = new CommandManager(permissions, null);

    /**
     * Blocks for up to five seconds for the result. A failure comes back as a result with success
     * false, not as an exception.
     */
    private CommandExecutor.ExecutionResult run(String id, Map<String, Object> args) throws Exception {
        return manager.execute(id, args).get(5, TimeUnit.SECONDS);
    }

    @Test
    void runsTheHandlerWithItsArgumentsAndReturnsItsData() throws Exception {
        // The value the handler returns becomes the result's data.
        manager.register(command("echo", args -> "said " + args.get("text")));

        CommandExecutor.ExecutionResult result = run("test.echo", Map.of("text", "hi"));

        assertTrue(result.success());
        assertEquals("said hi", result.data().orElseThrow());
    }

    @Test
    void unknownCommandFails() throws Exception {
        CommandExecutor.ExecutionResult result = run("test.nope", Map.of());

        assertFalse(result.success());
        assertEquals("Unknown command: test.nope", result.message());
    }

    @Test
    void missingRequiredArgumentFailsWithoutRunningTheHandler() throws Exception {
        // Declares one argument named "target". The empty argument map below leaves it missing, so
        // the manager must stop before the handler, which would fail the test by throwing.
        CommandRegistry.CommandArgument target = new CommandRegistry.CommandArgument("target", String.class, true, "");
        manager.register(command("tp", List.of(target), false, null, args -> {
            throw new AssertionError("handler must not run");
        }));

        CommandExecutor.ExecutionResult result = run("test.tp", Map.of());

        assertFalse(result.success());
        assertEquals("Missing argument: target", result.message());
    }

    @Test
    void permissionIsCheckedWhenRequired() throws Exception {
        // The permission defaults to ADMIN, and the local player holds only the user level, so the
        // first run is denied.
        permissions.register(permission("hero.admin.reset", Permission.PermissionLevel.ADMIN));
        manager.register(command("reset", List.of(), true, "hero.admin.reset", args -> "reset"));

        assertEquals("Permission denied: hero.admin.reset", run("test.reset", Map.of()).message());

        // The grant is on the parent node "hero.admin", and it covers "hero.admin.reset" through
        // the same prefix matching the permission tests show.
        permissions.grant("local", "hero.admin", Permission.PermissionLevel.ADMIN);
        assertTrue(run("test.reset", Map.of()).success());
    }

    @Test
    void handlerExceptionBecomesAFailedResult() throws Exception {
        manager.register(command("boom", args -> {
            throw new IllegalStateException("no world");
        }));

        CommandExecutor.ExecutionResult result = run("test.boom", Map.of());

        assertFalse(result.success());
        assertEquals("Command failed: no world", result.message());
    }

    @Test
    void resultOfTheWrongTypeFails() throws Exception {
        // The handler returns the Integer 3, but the helper declares String as the result type, so
        // the manager reports a failure.
        manager.register(command("count", args -> 3));

        assertFalse(run("test.count", Map.of()).success());
    }

    /**
     * Builds a minimal Permission that uses its id as its description.
     */
    private static Permission permission(String id, Permission.PermissionLevel level) {
        return new Permission() {
            @Override
            public String id() {
                return id;
            }

            @Override
            public String description() {
                return id;
            }

            @Override
            public PermissionLevel defaultLevel() {
                return level;
            }
        };
    }
}
