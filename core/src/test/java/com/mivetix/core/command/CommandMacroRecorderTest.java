/*
 * Tests the macro recorder that a command manager hands out. Commands run through that manager
 * while recording are captured, then played back through the same manager, stopped partway, or
 * saved to a file and loaded again. Each test builds its own manager with two commands: "say"
 * appends its "text" argument to a shared list, and "fail" always throws. Reading the list shows
 * which commands really ran. The helper prefixes every command name with "test.", which is why the
 * tests run "test.say".
 */
package com.mivetix.core.command;

import com.mivetix.core.permission.PermissionSystemImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.mivetix.core.command.Commands.command;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandMacroRecorderTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own manager, recorder
     * and command set, and no macros carry over between tests.
     */
    private final CommandManager manager = new CommandManager(new PermissionSystemImpl(), null);
    private final CommandMacroRecorder recorder = manager.getMacroRecorder();
    /**
     * Commands finish through futures and may run off the test thread, so the list must accept
     * adds from one thread and reads from another.
     */
    private final List<Object> said = new CopyOnWriteArrayList<>();

    CommandMacroRecorderTest() {
        manager.register(command("say", args -> {
            said.add(args.get("text"));
            return null;
        }));
        manager.register(command("fail", args -> {
            throw new IllegalStateException("broken");
        }));
    }

    /**
     * Blocks for up to five seconds so that each command finishes before the next one starts. The
     * result is ignored, and the first test relies on a failing command returning a failed result
     * here rather than throwing.
     */
    private void run(String id, Map<String, Object> args) throws Exception {
        manager.execute(id, args).get(5, TimeUnit.SECONDS);
    }

    /**
     * Records one "say" command per text under the given name and returns the macro that stopping
     * produces.
     */
    private CommandMacroRecorder.Macro record(String name, String... texts) throws Exception {
        recorder.startRecording(name);
        for (String text : texts) {
            run("test.say", Map.of("text", text));
        }
        return recorder.stopRecording();
    }

    @Test
    void recordsSuccessfulCommandsInOrder() throws Exception {
        recorder.startRecording("greet");
        run("test.say", Map.of("text", "a"));
        // This failing command sits between the two successful ones, and the expected arguments a
        // then b show that it is left out of the macro.
        run("test.fail", Map.of());
        run("test.say", Map.of("text", "b"));
        CommandMacroRecorder.Macro macro = recorder.stopRecording();

        assertFalse(recorder.isRecording());
        assertEquals("greet", macro.name());
        assertEquals(List.of("a", "b"), macro.commands().stream().map(c -> c.args().get("text")).toList());
        // Stopping a recording also stores the macro in the recorder's library under its id.
        assertEquals(macro, recorder.getMacro(macro.id()).orElseThrow());
    }

    @Test
    void recordingWithoutCommandsGivesNoMacro() {
        recorder.startRecording("empty");

        // A recording that captured no commands gives null instead of an empty macro, and nothing
        // is added to the library.
        assertNull(recorder.stopRecording());
        assertTrue(recorder.getMacros().isEmpty());
    }

    @Test
    void playsTheCommandsBackThroughTheCommandManager() throws Exception {
        CommandMacroRecorder.Macro macro = record("greet", "a", "b");
        // Clears the list so that only the output of playback is counted.
        said.clear();

        recorder.playMacro(macro.id()).get(5, TimeUnit.SECONDS);

        assertEquals(List.of("a", "b"), said);
        assertFalse(recorder.isPlaying());
    }

    @Test
    void playbackFailsWhenACommandFails() throws Exception {
        // The flag lets "flaky" succeed while it is recorded and then fail when the macro is
        // played back.
        AtomicBoolean broken = new AtomicBoolean();
        manager.register(command("flaky", args -> {
            if (broken.get()) {
                throw new IllegalStateException("now broken");
            }
            return null;
        }));
        recorder.startRecording("flaky");
        run("test.flaky", Map.of());
        CommandMacroRecorder.Macro macro = recorder.stopRecording();
        broken.set(true);

        ExecutionException error = assertThrows(ExecutionException.class,
                () -> recorder.playMacro(macro.id()).get(5, TimeUnit.SECONDS));
        // The command's failure ends playback with an exception on the future, and its message
        // matches the one the manager puts in a failed result.
        assertEquals("Command failed: now broken", error.getCause().getMessage());
    }

    @Test
    void stopPlaybackCancelsTheRemainingCommands() throws Exception {
        // "started" tells the test that the slow handler is running, and "release" lets it finish.
        // The handler only blocks once "block" is set after recording, so recording never waits.
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean block = new AtomicBoolean();
        manager.register(command("slow", args -> {
            if (block.get()) {
                started.countDown();
                await(release);
            }
            return null;
        }));
        recorder.startRecording("slow then say");
        run("test.slow", Map.of());
        run("test.say", Map.of("text", "late"));
        CommandMacroRecorder.Macro macro = recorder.stopRecording();
        said.clear();
        block.set(true);

        // Stop while the first command runs: the second must not start.
        CompletableFuture<Void> playing = recorder.playMacro(macro.id());
        // Waits until playback is inside the first command, so that the stop below lands in the
        // middle of the macro.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        recorder.stopPlayback();
        release.countDown();

        // After stopPlayback, the playback future is cancelled instead of completing normally.
        assertThrows(CancellationException.class, () -> playing.get(5, TimeUnit.SECONDS));
        // Commands run in order, so this one runs after the slow one has finished.
        run("test.say", Map.of("text", "after"));
        Thread.sleep(50); // time for a wrongly started "late" to show up
        assertEquals(List.of("after"), said);
    }

    @Test
    void aDeletedMacroStaysDeletedThroughReloadAndSave(@TempDir Path dir) throws Exception {
        // The text contains a quote and a newline, so the save and load round trip must keep both
        // characters intact.
        CommandMacroRecorder.Macro kept = record("greet", "a \"quoted\"\nline");
        CommandMacroRecorder.Macro deleted = record("gone", "c");
        Path file = dir.resolve("macros.json");
        // At this point the file holds "greet" and "gone". Then "gone" is deleted only in memory
        // and "later" is recorded only in memory.
        recorder.saveMacros(file);
        recorder.deleteMacro(deleted.id());
        CommandMacroRecorder.Macro unsaved = record("later", "b");

        // The macro screen reloads the file on every rebuild; Save then writes the library.
        recorder.loadMacros(file);
        recorder.saveMacros(file);

        // The reload must not bring back the deleted macro or drop the unsaved one, and the two
        // macros keep their recording order.
        assertEquals(List.of(kept, unsaved), List.copyOf(recorder.getMacros()));
        // A recorder from a new manager that reads the same file sees the same two macros, which
        // shows the file itself was rewritten.
        CommandMacroRecorder restarted = new CommandManager(new PermissionSystemImpl(), null).getMacroRecorder();
        restarted.loadMacros(file);
        assertEquals(List.of(kept, unsaved), List.copyOf(restarted.getMacros()));
    }

    /**
     * Waits at most five seconds, so a handler cannot block forever if the test fails before
     * releasing it. On interruption it sets the thread's interrupt flag again.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
