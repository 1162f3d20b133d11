package com.mivetix.mod.feature.command;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.command.CommandExecutor;
import com.mivetix.core.command.CommandMacroRecorder;
import com.mivetix.core.command.CommandRegistry;
import com.mivetix.core.permission.PermissionSystemImpl;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.feature.notification.NotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

/**
 * Runtime driver for command macros: record a run of commands, replay it, and
 * persist the library.
 *
 * <p>All macro state lives in {@link com.mivetix.core.command.CommandMacroRecorder}.
 * This class supplies the plumbing around it - lazy construction via the bootstrap,
 * user-facing feedback through {@link NotificationManager}, and best-effort
 * persistence to a JSON file under the game's config directory.
 */
public final class MacroService {

    private static final Logger log = LoggerFactory.getLogger(MacroService.class);
    private static final String MACRO_FILE_NAME = "macros.json";

    /**
     * These fields are volatile for the double-checked locking in get(). featureEnabled is shared
     * by every instance.
     */
    private static volatile MacroService instance;
    private static volatile boolean featureEnabled = true;

    private final CommandMacroRecorder recorder;
    private final com.mivetix.core.command.CommandManager commandManager;
    private final Path macroFile;

    public static boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public static void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
        log.info("Macros {}", enabled ? "enabled" : "disabled");
    }

    public MacroService(CommandMacroRecorder recorder, com.mivetix.core.command.CommandManager commandManager) {
        this(recorder, commandManager, defaultMacroFile());
    }

    public MacroService(CommandMacroRecorder recorder, com.mivetix.core.command.CommandManager commandManager,
            Path macroFile) {
        // A null recorder is replaced by a standalone one, so recorder() is never null.
        // commandManager may still be null.
        this.recorder = recorder != null ? recorder : createStandaloneRecorder();
        this.commandManager = commandManager;
        this.macroFile = macroFile;
    }

    public static MacroService get() {
        MacroService local = instance;
        // The instance is read once into a local. The field is re-checked under the lock so only
        // one thread builds the service.
        if (local == null) {
            synchronized (MacroService.class) {
                local = instance;
                if (local == null) {
                    com.mivetix.core.command.CommandManager manager = null;
                    CommandMacroRecorder recorder = null;
                    // Bootstrap failure is tolerated and the service is built with fallbacks.
                    // Because that instance is cached, a bootstrap that becomes ready later is not
                    // picked up until reset() or bind().
                    try {
                        MiveTixBootstrap bootstrap = MiveTixBootstrap.get();
                        if (bootstrap != null) {
                            manager = bootstrap.commandManager();
                            if (manager != null) {
                                recorder = manager.getMacroRecorder();
                            }
                        }
                    } catch (Throwable t) {
                        log.warn("Bootstrap unavailable for macros: {}", t.toString());
                    }
                    instance = local = new MacroService(recorder, manager);
                }
            }
        }
        return local;
    }

    /** Install an explicitly-built service. */
    public static void bind(CommandMacroRecorder recorder, com.mivetix.core.command.CommandManager manager) {
        synchronized (MacroService.class) {
            // This replaces any cached instance. Code already holding the old service keeps using
            // it.
            instance = new MacroService(recorder, manager);
        }
    }

    public static void reset() {
        synchronized (MacroService.class) {
            // The next get() rebuilds the service from the bootstrap.
            instance = null;
        }
    }

    public CommandMacroRecorder recorder() {
        return recorder;
    }

    public com.mivetix.core.command.CommandManager commandManager() {
        return commandManager;
    }

    public Path macroFile() {
        return macroFile;
    }

    /**
     * Begin recording a macro. Returns false when the feature is disabled or a
     * recording is already in progress rather than silently restarting it.
     */
    public boolean startRecording(String name) {
        if (!featureEnabled) {
            log.warn("Macro recording refused - the macros feature is disabled");
            return false;
        }
        // Refusing here leaves the recording in progress untouched.
        if (recorder.isRecording()) {
            return false;
        }
        // A null or blank name is stored as "Macro". The log line below still prints the name as
        // passed.
        recorder.startRecording(name == null || name.isBlank() ? "Macro" : name);
        log.info("Macro recording started: {}", name);
        return true;
    }

    /** Stop the in-progress recording and return the recorded macro, or empty if none. */
    public Optional<CommandMacroRecorder.Macro> stopRecording() {
        if (!recorder.isRecording()) {
            return Optional.empty();
        }
        // The recorder may return null, which becomes an empty Optional.
        return Optional.ofNullable(recorder.stopRecording());
    }

    /**
     * Run a recorded macro through the recorder. The future completes when playback
     * finishes; a notification reports success or failure.
     */
    public CompletableFuture<Void> play(String macroId) {
        if (!featureEnabled) {
            log.warn("Macro playback refused - the macros feature is disabled");
            // A disabled feature yields a failed future rather than a thrown exception, so callers
            // handle both refusals the same way.
            return CompletableFuture.failedFuture(new IllegalStateException("Macros are disabled"));
        }
        Optional<CommandMacroRecorder.Macro> macro = recorder.getMacro(macroId);
        if (macro.isEmpty()) {
            return CompletableFuture.failedFuture(new IllegalArgumentException("Unknown macro: " + macroId));
        }
        // The name is captured before playback so the notification can still use it if the macro
        // is deleted meanwhile.
        String name = macro.get().name();
        return recorder.playMacro(macroId)
                .whenComplete((v, t) -> {
                    if (t != null) {
                        NotificationManager.error("Macro playback failed: " + name);
                    } else {
                        NotificationManager.success("Macro completed: " + name);
                    }
                });
    }

    /** Stop a playback in progress. */
    public void stopPlayback() {
        recorder.stopPlayback();
    }

    /** Delete a macro from the library by id. Returns false when it did not exist. */
    public boolean delete(String macroId) {
        // The existence check provides the false return. deleteMacro is only reached for a known
        // id.
        if (recorder.getMacro(macroId).isEmpty()) {
            return false;
        }
        recorder.deleteMacro(macroId);
        log.info("Macro deleted: {}", macroId);
        return true;
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    public boolean isPlaying() {
        return recorder.isPlaying();
    }

    public List<CommandMacroRecorder.Macro> macros() {
        // Sorted by name into an unmodifiable list.
        return recorder.getMacros().stream()
                .sorted(Comparator.comparing(CommandMacroRecorder.Macro::name))
                .toList();
    }

    public Optional<CommandMacroRecorder.Macro> macro(String id) {
        return recorder.getMacro(id);
    }

    /** Number of macros in the library. */
    public int macroCount() {
        return recorder.getMacros().size();
    }

    /** Action count of a macro by id; -1 when unknown. */
    public int actionCount(String macroId) {
        // -1 separates an unknown id from a macro with zero actions.
        return recorder.getMacro(macroId).map(m -> m.commands().size()).orElse(-1);
    }

    /** Persist the macro library to disk. Best-effort: failures are logged, not thrown. */
    public boolean saveMacros() {
        try {
            // getParent() is null for a single-element path, and then no directory is created.
            if (macroFile != null && macroFile.getParent() != null) {
                Files.createDirectories(macroFile.getParent());
            }
            recorder.saveMacros(macroFile);
            return true;
        } catch (Throwable t) {
            log.warn("Failed to save macros: {}", t.toString());
            return false;
        }
    }

    /** Load the macro library from disk, if a file exists. Best-effort. */
    public boolean loadMacros() {
        try {
            // A missing file is not an error, so this returns false without logging.
            if (macroFile == null || !Files.exists(macroFile)) {
                return false;
            }
            recorder.loadMacros(macroFile);
            return true;
        } catch (Throwable t) {
            log.warn("Failed to load macros: {}", t.toString());
            return false;
        }
    }

    /** Macros need a recorder even before the bootstrap installs its own. */
    private static CommandMacroRecorder createStandaloneRecorder() {
        CommandExecutor executor = new CommandExecutor(new CommandRegistry(), new PermissionSystemImpl());
        return new CommandMacroRecorder(executor);
    }

    /** config/mivetix/macros.json relative to the game directory, when available. */
    private static Path defaultMacroFile() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.gameDirectory != null) {
                return mc.gameDirectory.toPath().resolve("config").resolve("mivetix").resolve(MACRO_FILE_NAME);
            }
        } catch (Throwable ignored) {
            // No game directory available - fall through to a relative config path.
        }
        // This fallback path is resolved against the process working directory.
        return new File("config").toPath().resolve("mivetix").resolve(MACRO_FILE_NAME);
    }
}
