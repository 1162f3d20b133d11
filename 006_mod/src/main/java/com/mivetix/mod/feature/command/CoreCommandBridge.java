package com.mivetix.mod.feature.command;

import com.mivetix.api.command.CommandParseException;
import com.mivetix.api.command.ParsedCommand;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.command.CommandExecutor;
import com.mivetix.core.command.CommandParser;
import com.mivetix.core.command.CommandRegistry;
import com.mivetix.mod.adapter.ChatAdapter;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Bridges the core {@link com.mivetix.core.command.CommandManager} into the chat event pipeline.
 * 将核心 {@link com.mivetix.core.command.CommandManager} 对接到聊天事件管线。
 *
 * <h3>Responsibilities / 职责</h3>
 * <ul>
 *   <li>Register built-in core commands such as help, version, and features</li>
 *   <li>注册内置核心指令，如 help、version、features</li>
 *   <li>Intercept {@code /hc} input from chat or command send-message events</li>
 *   <li>拦截聊天或命令发送事件中的 {@code /hc} 输入</li>
 *   <li>Parse raw input via {@link CommandParser}</li>
 *   <li>通过 {@link CommandParser} 解析原始输入</li>
 *   <li>Dispatch commands to {@link com.mivetix.core.command.CommandManager} and feed results back to chat</li>
 *   <li>将指令分发给 {@link com.mivetix.core.command.CommandManager}，并将结果回显到聊天</li>
 * </ul>
 *
 * <h3>Integration / 接入方式</h3>
 * <pre>{@code
 * var bridge = new CoreCommandBridge(coreCommandManager, chatAdapter, versionSupplier);
 * bridge.installChatHook();
 * }</pre>
 */
@Environment(EnvType.CLIENT)
public class CoreCommandBridge {
    private static final Logger log = LoggerFactory.getLogger(CoreCommandBridge.class);

    private final com.mivetix.core.command.CommandManager coreCommandManager;
    private final ChatAdapter chatAdapter;
    private final Supplier<String> versionSupplier;
    private final CommandParser parser = new CommandParser();

    /** How long {@link #execute(String)} waits for a command before it reports a timeout. */
    private static final long EXECUTE_TIMEOUT_SECONDS = 5;

    /**
     * Result of one synchronous {@link #execute(String)} call, shown by the command palette.
     * 同步执行一条指令的结果。
     *
     * @param success whether the command ran and reported success
     * @param message text to show: the command's output, or the reason it failed
     */
    public record CommandOutcome(boolean success, String message) {}

    /**
     * Creates a core command bridge.
     * 创建核心指令桥接器。
     *
     * @param coreCommandManager core command manager / 核心指令管理器
     * @param chatAdapter chat adapter for visible output / 用于可见输出的聊天适配器
     * @param versionSupplier version supplier / 版本号提供者
     */
    public CoreCommandBridge(com.mivetix.core.command.CommandManager coreCommandManager,
                             ChatAdapter chatAdapter,
                             Supplier<String> versionSupplier) {
        this.coreCommandManager = Objects.requireNonNull(coreCommandManager, "coreCommandManager must not be null");
        this.chatAdapter = chatAdapter;
        // A null supplier falls back to "unknown", so the version command always has a string to
        // show.
        this.versionSupplier = versionSupplier != null ? versionSupplier : () -> "unknown";

        // Built-ins are registered before any hook can call handleChatInput.
        registerBuiltInCommands();
    }

    /**
     * Returns the bridged core command manager.
     * 返回被桥接的核心指令管理器。
     */
    public com.mivetix.core.command.CommandManager commandManager() {
        return coreCommandManager;
    }

    /**
     * Returns the command registry.
     * 返回指令注册表。
     */
    public CommandRegistry registry() {
        return coreCommandManager.getRegistry();
    }

    // ---- Chat input handling / 聊天输入处理 ----

    /**
     * Handles raw {@code /hc} input.
     * 处理原始 {@code /hc} 输入。
     *
     * <p>This method can be called manually or wired through the Fabric client message events.</p>
     *
     * @param input chat or command string / 聊天或指令字符串
     * @return {@code true} when the input was handled
     */
    public boolean handleChatInput(String input) {
        if (input == null) return false;
        String trimmed = input.trim();

        // Only handle /hc prefix / 仅处理 /hc 前缀
        String inner;
        // The bare prefix matches in any case, with or without the slash. The slashless form
        // covers ALLOW_COMMAND, which receives the command without its leading slash.
        if (trimmed.equalsIgnoreCase("/hc") || trimmed.equalsIgnoreCase("hc")) {
            inner = "";
        } else if (trimmed.startsWith("/hc ") || trimmed.startsWith("hc ")) {
            // The first space follows the prefix because the input is trimmed, e.g. "/hc help x"
            // gives "help x".
            inner = trimmed.substring(trimmed.indexOf(' ') + 1);
        } else {
            return false;
        }

        try {
            ParsedCommand parsed = parser.parse(inner);
            if (parsed.commandName().isEmpty()) {
                // "/hc" with no subcommand -> show help hint / 裸 "/hc" 显示帮助提示
                postChat("§7", "Type /hc help for available commands.");
                return true;
            }

            Optional<CommandRegistry.CommandDefinition> defOpt = registry().get(parsed.commandName());
            if (defOpt.isEmpty()) {
                // Unknown commands still return true, so the text is consumed rather than sent on.
                postChat("§c", "Unknown command: /hc " + parsed.commandName());
                return true;
            }

            CommandRegistry.CommandDefinition def = defOpt.get();
            Map<String, Object> args = bindArguments(def, parsed);

            // Execution completes asynchronously. The callback may run on another thread, so
            // output goes through postChat, which hands it to the client's executor.
            CompletableFuture<CommandExecutor.ExecutionResult> future = coreCommandManager.execute(def.id(), args);
            // A successful result with empty or non-String data posts nothing.
            future.whenComplete((result, error) -> {
                if (error != null) {
                    postChat("§c", "Command failed: " + error.getMessage());
                    return;
                }
                if (result == null) {
                    postChat("§c", "Command failed: no result");
                    return;
                }
                if (!result.success()) {
                    postChat("§c", result.message());
                    return;
                }
                Object data = result.data().orElse(null);
                if (data instanceof String message && !message.isEmpty()) {
                    postChat("§a", message);
                }
            });
            // Returns before the command finishes; its output arrives later.
            return true;
        } catch (CommandParseException e) {
            // Malformed /hc input is also reported as handled, so it never leaves the client.
            postChat("§c", "Parse error: " + e.getMessage());
            return true;
        }
    }

    /**
     * Runs one command line and waits for its result.
     * 执行一条指令并等待其结果。
     *
     * <p>Used by the command palette, which shows the outcome at once instead of in chat. The
     * line is the text after {@code /hc} (e.g. {@code "help"} or {@code "version"}); a leading
     * {@code /hc} is accepted too. Nothing is posted to chat.</p>
     *
     * @param commandLine command name and arguments / 指令名与参数
     * @return the outcome; never null
     */
    public CommandOutcome execute(String commandLine) {
        String inner = commandLine == null ? "" : commandLine.trim();
        // Accept the chat form too, so "/hc help" and "help" run the same command.
        if (inner.equalsIgnoreCase("/hc")) {
            inner = "";
        } else if (inner.regionMatches(true, 0, "/hc ", 0, 4)) {
            inner = inner.substring(4).trim();
        }

        try {
            ParsedCommand parsed = parser.parse(inner);
            if (parsed.commandName().isEmpty()) {
                return new CommandOutcome(false, "Type /hc help for available commands.");
            }
            Optional<CommandRegistry.CommandDefinition> defOpt = registry().get(parsed.commandName());
            if (defOpt.isEmpty()) {
                return new CommandOutcome(false, "Unknown command: /hc " + parsed.commandName());
            }
            CommandRegistry.CommandDefinition def = defOpt.get();
            // The same asynchronous path as chat input, waited on with a bound so that a command
            // that never completes cannot freeze the screen.
            CommandExecutor.ExecutionResult result = coreCommandManager
                    .execute(def.id(), bindArguments(def, parsed))
                    .get(EXECUTE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (result == null) {
                return new CommandOutcome(false, "Command failed: no result");
            }
            if (!result.success()) {
                return new CommandOutcome(false, result.message());
            }
            // A String payload is the command's output; otherwise the result's own message, or a
            // plain confirmation when there is neither.
            Object data = result.data().orElse(null);
            if (data instanceof String message && !message.isEmpty()) {
                return new CommandOutcome(true, message);
            }
            String message = result.message();
            return new CommandOutcome(true, message != null && !message.isEmpty() ? message : "Done: /hc " + def.name());
        } catch (CommandParseException e) {
            return new CommandOutcome(false, "Parse error: " + e.getMessage());
        } catch (ExecutionException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            return new CommandOutcome(false, "Command failed: " + cause.getMessage());
        } catch (TimeoutException e) {
            return new CommandOutcome(false, "Command timed out after " + EXECUTE_TIMEOUT_SECONDS + " s");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new CommandOutcome(false, "Command interrupted");
        }
    }

    /**
     * Installs the chat hook into Fabric client message events.
     * 将聊天钩子安装到 Fabric 客户端消息事件。
     *
     * <p>Handled {@code /hc} input is cancelled so it is not sent to the server;
     * any other input is let through.</p>
     */
    public void installChatHook() {
        // A handler returning true makes the listener return false, which cancels sending.
        // Unhandled input passes through.
        ClientSendMessageEvents.ALLOW_CHAT.register(message -> !(message.trim().startsWith("/") && handleChatInput(message)));
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> !handleChatInput(command));
        log.info("Core command bridge chat hook installed");
    }

    // ---- Built-in commands / 内置指令 ----

    private void registerBuiltInCommands() {
        registerHelpCommand();
        registerVersionCommand();
        registerFeaturesCommand();
        log.info("Registered {} built-in bridge commands", 3);
    }

    private void registerHelpCommand() {
        CommandRegistry.CommandDefinition def = new CommandRegistry.CommandDefinition(
                "hero.help", "help",
                "List all available Hero Client commands",
                CommandRegistry.Category.UI,
                "mod", "1.9.5",
                List.of(), Map.of(), List.of(),
                String.class, false, null, false, null,
                Map.of(),
                args -> {
                    StringBuilder sb = new StringBuilder("Hero Client commands:");
                    // The registry is read at call time, so commands registered after the bridge
                    // are listed too.
                    for (CommandRegistry.CommandDefinition d : registry().getAll()) {
                        sb.append("\n /hc ").append(d.name()).append(" - ").append(d.description());
                    }
                    return sb.toString();
                }
        );
        coreCommandManager.register(def);
    }

    private void registerVersionCommand() {
        CommandRegistry.CommandDefinition def = new CommandRegistry.CommandDefinition(
                "hero.version", "version",
                "Show Hero Client version",
                CommandRegistry.Category.SYSTEM,
                "mod", "1.9.5",
                List.of(), Map.of(), List.of(),
                String.class, false, null, false, null,
                Map.of(),
                args -> "Hero Client v" + versionSupplier.get()
        );
        coreCommandManager.register(def);
    }

    private void registerFeaturesCommand() {
        CommandRegistry.CommandDefinition def = new CommandRegistry.CommandDefinition(
                "hero.features", "features",
                "Show active Hero Client features",
                CommandRegistry.Category.UI,
                "mod", "1.9.5",
                List.of(), Map.of(), List.of(),
                String.class, false, null, false, null,
                Map.of(),
                args -> {
                    StringBuilder sb = new StringBuilder("Active features:");
                    int count = 0;
                    for (FeatureRegistry.Feature feature : FeatureRegistry.getAllFeatures()) {
                        if (FeatureRegistry.isEnabled(feature.id())) {
                            sb.append("\n ").append(feature.name());
                            count++;
                        }
                    }
                    // With nothing enabled the text reads "Active features: none".
                    if (count == 0) sb.append(" none");
                    return sb.toString();
                }
        );
        coreCommandManager.register(def);
    }

    // ---- Argument binding / 参数绑定 ----

    /**
     * Binds parsed arguments using the definition order.
     * 根据定义顺序绑定解析后的参数。
     */
    private Map<String, Object> bindArguments(CommandRegistry.CommandDefinition def, ParsedCommand parsed) {
        Map<String, Object> args = new HashMap<>();
        List<CommandRegistry.CommandArgument> argDefs = def.arguments();
        String[] rawArgs = parsed.rawArgs();

        // Binding is positional. Extra raw arguments are dropped, missing ones are absent from the
        // map, and every value stays a String.
        for (int i = 0; i < rawArgs.length && i < argDefs.size(); i++) {
            args.put(argDefs.get(i).name(), rawArgs[i]);
        }

        return args;
    }

    // ---- Chat output / 聊天输出 ----

    private void postChat(String prefix, String message) {
        // The output is wrapped so it can be queued onto the client rather than run on the
        // caller's thread.
        Runnable task = () -> {
            if (chatAdapter != null) {
                chatAdapter.addToChatWithPrefix(prefix, message);
                return;
            }

            // Fall back to the raw chat HUD. / 回退到原始聊天 HUD。
            Minecraft mc = Minecraft.getInstance();
            // Without an adapter or a player the message is dropped.
            if (mc != null && mc.player != null) {
                // The colour code tints only the "[Hero]" tag; §r resets it, so the message itself
                // is uncoloured, e.g. "§7[Hero] §r text".
                mc.player.displayClientMessage(Component.literal(prefix + "[Hero] §r " + message), false);
            }
        };

        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            mc.execute(task);
        } else {
            // Without a client instance the task runs inline on the calling thread.
            task.run();
        }
    }
}
