package com.mivetix.core.command;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;

/**
 * Records the commands that an executor runs into named macros, plays them back through the
 * executor with their original spacing, and saves the macro library to a JSON file.
 */
public class CommandMacroRecorder {

    private static final Logger log = LoggerFactory.getLogger(CommandMacroRecorder.class);

    /**
     * One recorded command.
     *
     * @param commandId id of the command definition
     * @param args      the arguments it ran with
     * @param offsetMs  time since the recording started
     */
    public record RecordedCommand(String commandId, Map<String, Object> args, long offsetMs) {

        /** Copies the arguments (null values allowed). */
        public RecordedCommand {
            args = args == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(args));
        }
    }

    /**
     * A recorded macro.
     *
     * @param id              unique id
     * @param name            name given when recording started
     * @param commands        the commands in the order they ran
     * @param totalDurationMs length of the recording
     */
    public record Macro(String id, String name, List<RecordedCommand> commands, long totalDurationMs) {

        /** Copies the command list. */
        public Macro {
            commands = commands == null ? List.of() : List.copyOf(commands);
        }
    }

    /** A playback in progress; stopped is read by each step before it runs. */
    private static final class Playback {
        final CompletableFuture<Void> done = new CompletableFuture<>();
        volatile boolean stopped;
    }

    private final CommandExecutor executor;
    private final Map<String, Macro> macros = new LinkedHashMap<>();
    /** Ids of deleted macros, which a later load does not read back. */
    private final Set<String> deleted = new HashSet<>();

    // Recording state, guarded by this.
    private String recordingName;
    private long recordingStartNanos;
    private final List<RecordedCommand> recorded = new ArrayList<>();

    private Playback playback;

    /**
     * Creates a recorder that records and plays back the commands of an executor.
     *
     * @param executor the executor whose successful commands are recorded
     */
    public CommandMacroRecorder(CommandExecutor executor) {
        this.executor = Objects.requireNonNull(executor, "executor");
        executor.addListener(this::onExecuted);
    }

    /**
     * Starts recording under a name. A recording already in progress is discarded.
     *
     * @param name the macro's name
     */
    public synchronized void startRecording(String name) {
        if (recordingName != null) {
            log.warn("Discarding macro recording '{}' for a new one", recordingName);
        }
        recordingName = name;
        recordingStartNanos = System.nanoTime();
        recorded.clear();
    }

    /**
     * Returns whether a recording is in progress.
     */
    public synchronized boolean isRecording() {
        return recordingName != null;
    }

    /**
     * Returns the time since the current recording started, in ms, or 0 when not recording.
     */
    public synchronized long getRecordingDuration() {
        return recordingName == null ? 0 : elapsedMs();
    }

    /**
     * Ends the recording and adds it to the library.
     *
     * @return the new macro, or null when not recording or when no command was recorded
     */
    public synchronized Macro stopRecording() {
        if (recordingName == null) {
            return null;
        }
        long duration = elapsedMs();
        String name = recordingName;
        recordingName = null;
        if (recorded.isEmpty()) {
            log.info("Macro recording '{}' stopped with no commands", name);
            return null;
        }
        Macro macro = new Macro(UUID.randomUUID().toString(), name, recorded, duration);
        recorded.clear();
        macros.put(macro.id(), macro);
        log.info("Recorded macro '{}' ({} commands, {}ms)", name, macro.commands().size(), duration);
        return macro;
    }

    /**
     * Finds a macro by id.
     */
    public synchronized Optional<Macro> getMacro(String macroId) {
        return Optional.ofNullable(macros.get(macroId));
    }

    /**
     * Returns all macros in the order they were added, as a copy.
     */
    public synchronized Collection<Macro> getMacros() {
        return List.copyOf(macros.values());
    }

    /**
     * Removes a macro; loading a file that still holds it does not bring it back.
     */
    public synchronized void deleteMacro(String macroId) {
        macros.remove(macroId);
        deleted.add(macroId);
    }

    /**
     * Plays a macro: each command runs through the executor after the same pause that preceded
     * it in the recording.
     *
     * @return completes when the last command has run; completes exceptionally when the macro is
     *         unknown, another macro is playing, a command fails, or {@link #stopPlayback()} is
     *         called (then with a {@link CancellationException})
     */
    public synchronized CompletableFuture<Void> playMacro(String macroId) {
        Macro macro = macros.get(macroId);
        if (macro == null) {
            return CompletableFuture.failedFuture(new IllegalArgumentException("Unknown macro: " + macroId));
        }
        if (playback != null && !playback.done.isDone()) {
            return CompletableFuture.failedFuture(new IllegalStateException("A macro is already playing"));
        }
        Playback current = new Playback();
        playback = current;

        CompletableFuture<Void> chain = CompletableFuture.completedFuture(null);
        long previousOffset = 0;
        for (RecordedCommand command : macro.commands()) {
            long pause = Math.max(0, command.offsetMs() - previousOffset);
            previousOffset = command.offsetMs();
            chain = chain.thenComposeAsync(v -> runStep(current, command),
                    CompletableFuture.delayedExecutor(pause, TimeUnit.MILLISECONDS));
        }
        chain.whenComplete((v, error) -> {
            if (error == null) {
                current.done.complete(null);
            } else {
                current.done.completeExceptionally(error instanceof CompletionException && error.getCause() != null
                        ? error.getCause() : error);
            }
        });
        return current.done;
    }

    /**
     * Stops the playback in progress; the command that is running finishes, no further one
     * starts.
     */
    public synchronized void stopPlayback() {
        if (playback != null && !playback.done.isDone()) {
            playback.stopped = true;
            playback.done.completeExceptionally(new CancellationException("Macro playback stopped"));
        }
    }

    /**
     * Returns whether a macro is playing.
     */
    public synchronized boolean isPlaying() {
        return playback != null && !playback.done.isDone();
    }

    /**
     * Writes every macro to a JSON file, replacing it.
     *
     * @throws IOException when the file cannot be written
     */
    public void saveMacros(Path file) throws IOException {
        MacroFile.write(file, getMacros());
        log.info("Saved {} macros to {}", getMacros().size(), file);
    }

    /**
     * Reads macros from a JSON file written by {@link #saveMacros(Path)}. A macro from the file
     * replaces one with the same id, and one deleted since is skipped; macros that are not in the
     * file are kept, so unsaved recordings survive a reload.
     *
     * @throws IOException when the file cannot be read or is not a macro file
     */
    public void loadMacros(Path file) throws IOException {
        List<Macro> loaded = MacroFile.read(file);
        synchronized (this) {
            loaded.stream().filter(macro -> !deleted.contains(macro.id()))
                    .forEach(macro -> macros.put(macro.id(), macro));
        }
        log.info("Loaded {} macros from {}", loaded.size(), file);
    }

    private CompletableFuture<Void> runStep(Playback current, RecordedCommand command) {
        if (current.stopped) {
            throw new CancellationException("Macro playback stopped");
        }
        return executor.execute(command.commandId(), command.args()).thenAccept(result -> {
            if (!result.success()) {
                throw new IllegalStateException(result.message());
            }
        });
    }

    private synchronized void onExecuted(String commandId, Map<String, Object> args) {
        if (recordingName != null) {
            recorded.add(new RecordedCommand(commandId, args, elapsedMs()));
        }
    }

    private long elapsedMs() {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - recordingStartNanos);
    }
}
