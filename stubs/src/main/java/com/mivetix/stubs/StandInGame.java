// Stand-in game: does the host's part for the mod (loads it, applies its mixins, runs ticks, input and frames) from typed lines on standard input.
package com.mivetix.stubs;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.fish.WaterAnimal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.animal.golem.SnowGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Start: {@code java -Dstandin.gameDir=run -cp <stubs, its deps, the mod and its deps> com.mivetix.stubs.StandInGame}.
 * System properties: standin.gameDir (default ./run), standin.width and standin.height (default 854 x 480).
 */
public final class StandInGame {
    /**
     * A fixed handle passed to every input callback, where GLFW passes the real window's handle.
     */
    private static final long WINDOW = 1L;
    private static final String HELP = "commands: tick [n] | key <glfw code> | hold <code> | release <code> | "
            + "click <x> <y> [button] | look <dx> <dy> | scroll <amount> | type <text> | chat <text> | modmenu | frame [all] | screen | "
            + "give <slot> <item id> [count] | food <0-20> | health <n> | gamemode survival|creative | "
            + "target <entity name>|none | player join|leave <name> | drag <x1> <y1> <x2> <y2> [button] | "
            + "help | quit";

    private final Minecraft mc;
    private final StandInLoader loader;
    private final LivingEntityRenderer playerRenderer = new LivingEntityRenderer();
    private int frames;
    /** GLFW modifier bits of the held Shift (1), Ctrl (2), Alt (4) and Super (8) keys, for key and mouse events. */
    private int modifiers;
    private String targetName;

    private StandInGame(Minecraft mc, StandInLoader loader) {
        this.mc = mc;
        this.loader = loader;
    }

    /** A line from the stand-ins themselves, marked so that it stands apart from the mod's own output. */
    public static void note(String message) {
        System.out.println("[stand-in] " + message);
        System.out.flush();
    }

    public static void main(String[] args) throws Exception {
        File gameDir = new File(System.getProperty("standin.gameDir", "run")).getAbsoluteFile();
        gameDir.mkdirs();
        int width = Integer.getInteger("standin.width", 854);
        int height = Integer.getInteger("standin.height", 480);
        Minecraft mc = new Minecraft(gameDir, width, height);
        KeyBindingHelper.addPending(mc);
        StandInLoader loader = StandInLoader.get();
        note("game folder " + gameDir + ", window " + width + "x" + height);
        StandInGame game = new StandInGame(mc, loader);
        game.start();
        game.loop(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** The loader's start: list the mods, apply their mixins, then call the client entrypoints. */
    private void start() {
        List<StandInLoader.Mod> mods = loader.mods();
        note(mods.size() + " mod(s) on the classpath" + (mods.isEmpty() ? "" : ": "
                + String.join(", ", mods.stream().map(m -> m.id() + " " + m.version()).toList())));
        for (StandInLoader.Mod m : mods) {
            for (String config : m.mixinConfigs()) Mixins.loadConfig(loader.getClassLoader(), config);
        }
        // Only "client" entrypoints are run; on a client Fabric Loader calls the "main" ones
        // first, and those are never called here.
        List<String[]> clients = loader.entrypoints("client");
        if (clients.isEmpty()) {
            note("No mod entrypoint found: no fabric.mod.json on the classpath names a \"client\" entrypoint. "
                    + "The game runs without a mod.");
        }
        for (String[] e : clients) {
            try {
                ClientModInitializer init = loader.instantiate(e[1], ClientModInitializer.class);
                init.onInitializeClient();
                note("client entrypoint " + e[1] + " (mod " + e[0] + ") initialised");
            } catch (Throwable t) {
                note("client entrypoint " + e[1] + " (mod " + e[0] + ") failed: " + t);
                t.printStackTrace();
            }
        }
        List<String[]> menus = loader.entrypoints("modmenu");
        note(menus.isEmpty() ? "no modmenu entrypoint"
                : "modmenu entrypoint(s): " + String.join(", ", menus.stream().map(e -> e[1]).toList()));
        note("key mappings: " + mc.options.keyMappings.length + "; ready. " + HELP);
    }

    private void loop(BufferedReader in) throws Exception {
        boolean echo = System.console() == null;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (echo) System.out.println("> " + line);
            String[] parts = line.split("\\s+", 2);
            String cmd = parts[0].toLowerCase(Locale.ROOT);
            String rest = parts.length > 1 ? parts[1] : "";
            if (cmd.equals("quit") || cmd.equals("exit")) break;
            try {
                answer(cmd, rest);
            } catch (NumberFormatException e) {
                System.out.println("error: not a number: " + e.getMessage());
            } catch (Throwable t) {
                System.out.println("error: " + t);
                t.printStackTrace();
            }
            System.out.flush();
        }
        System.out.println("bye");
        System.out.flush();
        System.exit(0);
    }

    private void answer(String cmd, String rest) {
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (cmd) {
            case "tick" -> {
                int n = a.length > 0 ? Integer.parseInt(a[0]) : 1;
                for (int i = 0; i < n; i++) mc.tick();
                System.out.println("ticked " + n + " (tick " + mc.getTickCount() + "), screen: " + screenName());
            }
            case "key" -> {
                int code = Integer.parseInt(a[0]);
                keyEvent(code, 1);
                mc.tick();
                keyEvent(code, 0);
                System.out.println("key " + code + " (" + keyName(code) + ") pressed, ticked, released"
                        + (modifiers == 0 ? "" : " with modifiers " + modifiers) + "; screen: " + screenName());
            }
            case "hold" -> {
                int code = Integer.parseInt(a[0]);
                keyEvent(code, 1);
                System.out.println("holding " + code + " (" + keyName(code) + "); screen: " + screenName());
            }
            case "release" -> {
                int code = Integer.parseInt(a[0]);
                keyEvent(code, 0);
                System.out.println("released " + code + " (" + keyName(code) + "); screen: " + screenName());
            }
            case "click" -> {
                double x = Double.parseDouble(a[0]);
                double y = Double.parseDouble(a[1]);
                int button = a.length > 2 ? Integer.parseInt(a[2]) : 0;
                String to = mc.screen != null ? screenName() : button == 0 && mc.hitResult instanceof EntityHitResult
                        ? "the game, hitting " + targetName : "the game";
                mc.mouseHandler.onMove(WINDOW, x, y);
                mc.mouseHandler.onButton(WINDOW, new MouseButtonInfo(button, modifiers), 1);
                mc.mouseHandler.onButton(WINDOW, new MouseButtonInfo(button, modifiers), 0);
                System.out.println("clicked (" + fmt(x) + "," + fmt(y) + ") button " + button + " on " + to
                        + "; screen now: " + screenName());
            }
            case "look" -> {
                double dx = Double.parseDouble(a[0]);
                double dy = Double.parseDouble(a[1]);
                mc.mouseHandler.turnPlayer(dx, dy);
                System.out.println("mouse moved (" + fmt(dx) + "," + fmt(dy) + ") " + (mc.screen == null
                        ? "in play" : "on " + screenName() + " (the player doesn't turn)"));
            }
            case "scroll" -> {
                double amount = Double.parseDouble(a[0]);
                String to = mc.screen == null ? "the game" : screenName();
                mc.mouseHandler.onScroll(WINDOW, 0, amount);
                System.out.println("scrolled " + fmt(amount) + " on " + to
                        + (mc.screen == null ? "; hotbar slot " + mc.player.getInventory().getSelectedSlot() : ""));
            }
            case "type" -> {
                String to = mc.screen == null ? "the game" : screenName();
                for (char c : rest.toCharArray()) {
                    if (mc.screen != null) {
                        mc.keyboardHandler.charTyped(WINDOW, c, modifiers);
                    } else {
                        // For letters, digits and space the upper-case character is the GLFW key
                        // code, and Shift is not pressed, so "a" and "A" send the same key; other
                        // characters may send a code with no GLFW key behind it.
                        int code = Character.toUpperCase(c);
                        keyEvent(code, 1);
                        mc.tick();
                        keyEvent(code, 0);
                    }
                }
                System.out.println("typed " + rest.length() + " character(s) to " + to + "; screen now: "
                        + screenName());
            }
            case "chat" -> chat(rest);
            case "modmenu" -> modMenu();
            case "frame" -> frame(rest.equals("all"));
            case "screen" -> System.out.println("screen: " + screenName() + (mc.screen == null ? ""
                    : ", " + mc.screen.children().size() + " widget(s), focused: " + (mc.screen.getFocused() == null
                    ? "none" : mc.screen.getFocused().getClass().getSimpleName())));
            case "give", "food", "health", "gamemode", "target", "player" -> hostState(cmd, a);
            case "drag" -> drag(a);
            case "help" -> System.out.println(HELP);
            default -> System.out.println("unknown command '" + cmd + "'; " + HELP);
        }
    }

    private void keyEvent(int code, int action) {
        if (code >= 340 && code <= 347) {
            // Releasing either Shift (or Ctrl, Alt, Super) clears the bit even while the other one
            // of the pair is held, unlike GLFW, whose modifier bits stay set while either key is
            // down.
            int bit = 1 << ((code - 340) % 4); // left and right Shift, Ctrl, Alt, Super
            modifiers = action == 1 ? modifiers | bit : modifiers & ~bit;
        }
        // The scancode is always 0, where GLFW passes the platform's scancode for the key.
        mc.keyboardHandler.keyPress(WINDOW, code, new KeyEvent(code, 0, action, modifiers));
    }

    /** The host state that the jobs read, changed as the game changes it. */
    private void hostState(String cmd, String[] a) {
        LocalPlayer p = mc.player;
        switch (cmd) {
            case "give" -> {
                int slot = Integer.parseInt(a[0]);
                if (slot < 0 || slot >= p.getInventory().getContainerSize()) {
                    System.out.println("no slot " + slot
                            + ": 0-8 hotbar, 9-35 main, 36-39 feet, legs, chest, head, 40 offhand");
                    return;
                }
                Item item = Items.byId(a[1]);
                int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
                // Counts are capped at 1 for items with durability and at 64 for all others, so
                // items whose game stack limit is 16 can still hold up to 64 here.
                ItemStack stack = new ItemStack(item, Math.min(count, item.getMaxDamage() > 0 ? 1 : 64));
                p.getInventory().setItem(slot, stack);
                System.out.println("slot " + slot + ": " + (stack.isEmpty() ? "empty" : stack.getCount() + " x "
                        + item.getId() + (stack.get(DataComponents.FOOD) != null ? " (food)" : "")
                        + (item.getMaxDamage() > 0 ? " (durability " + item.getMaxDamage() + ")" : "")));
            }
            case "food" -> {
                p.getFoodData().setFoodLevel(Integer.parseInt(a[0]));
                System.out.println("food " + p.getFoodData().getFoodLevel());
            }
            case "health" -> {
                boolean wasDead = p.getHealth() <= 0;
                p.setHealth(Float.parseFloat(a[0]));
                boolean dead = p.getHealth() <= 0;
                System.out.println("health " + fmt(p.getHealth()) + (dead && !wasDead ? ": the player died"
                        : wasDead && !dead ? ": the player respawned" : ""));
            }
            case "gamemode" -> {
                boolean creative = a[0].equalsIgnoreCase("creative");
                if (!creative && !a[0].equalsIgnoreCase("survival")) {
                    System.out.println("gamemode survival|creative");
                    return;
                }
                // Only instabuild changes; the game's switch to creative also grants flight and
                // invulnerability, which stay as they were here.
                p.getAbilities().instabuild = creative;
                mc.gui.addChatLine("Set own game mode to " + (creative ? "Creative" : "Survival") + " Mode");
                System.out.println("game mode " + (creative ? "creative" : "survival"));
            }
            case "target" -> {
                String name = String.join(" ", a);
                boolean none = name.isEmpty() || name.equalsIgnoreCase("none");
                Entity e = none ? null : entityNamed(name);
                mc.hitResult = none ? null : new EntityHitResult(e);
                targetName = none ? null : name;
                Class<?> kind = none ? null
                        : e.getClass().isAnonymousClass() ? e.getClass().getSuperclass() : e.getClass();
                System.out.println(none ? "nothing under the crosshair"
                        : "under the crosshair: " + name + " (" + kind.getSimpleName() + ")");
            }
            default -> {
                boolean join = a.length > 1 && a[0].equalsIgnoreCase("join");
                if (a.length < 2 || !join && !a[0].equalsIgnoreCase("leave")) {
                    System.out.println("player join|leave <name>");
                    return;
                }
                if (mc.getConnection().playerJoinedOrLeft(a[1], join)) {
                    mc.gui.addChatLine("§e" + a[1] + (join ? " joined the game" : " left the game"));
                }
                System.out.println(a[1] + (join ? " joined" : " left") + "; players online: "
                        + mc.getConnection().getOnlinePlayers().size());
            }
        }
    }

    /** An entity for the crosshair: a player who is online, a monster, a golem, or an animal. */
    private Entity entityNamed(String name) {
        boolean online = mc.getConnection().getOnlinePlayers().stream()
                .anyMatch(i -> i.getProfile().getName().equalsIgnoreCase(name));
        Entity e = online ? new Player(mc.level, name) {} : switch (name.toLowerCase(Locale.ROOT)) {
            case "zombie", "skeleton", "creeper", "spider", "enderman", "witch" -> new Monster(mc.level) {};
            case "iron_golem" -> new IronGolem(mc.level);
            case "snow_golem" -> new SnowGolem(mc.level);
            case "bat" -> new AmbientCreature(mc.level) {};
            case "squid", "cod", "salmon" -> new WaterAnimal(mc.level) {};
            default -> new AgeableMob(mc.level) {};
        };
        e.setPos(mc.player.getX(), mc.player.getY(), mc.player.getZ() + 2);
        return e;
    }

    /** Press at the first point, move to the second in steps of at most 10 (drag events to an open screen), release. */
    private void drag(String[] a) {
        double x1 = Double.parseDouble(a[0]);
        double y1 = Double.parseDouble(a[1]);
        double x2 = Double.parseDouble(a[2]);
        double y2 = Double.parseDouble(a[3]);
        int button = a.length > 4 ? Integer.parseInt(a[4]) : 0;
        String to = mc.screen == null ? "the game" : screenName();
        int steps = (int) Math.max(1, Math.ceil(Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 10));
        mc.mouseHandler.onMove(WINDOW, x1, y1);
        mc.mouseHandler.onButton(WINDOW, new MouseButtonInfo(button, modifiers), 1);
        for (int i = 1; i <= steps; i++) {
            mc.mouseHandler.onMove(WINDOW, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        mc.mouseHandler.onButton(WINDOW, new MouseButtonInfo(button, modifiers), 0);
        System.out.println("dragged (" + fmt(x1) + "," + fmt(y1) + ") to (" + fmt(x2) + "," + fmt(y2) + ") button "
                + button + " in " + steps + " move(s) on " + to + "; screen now: " + screenName());
    }

    /** Enter in the chat box: a line with a slash goes as a command, any other as a chat message. */
    private void chat(String text) {
        if (text.startsWith("/")) {
            String command = text.substring(1);
            // Only the ALLOW events fire; Fabric API's MODIFY events, which can rewrite the text,
            // and its sent and cancelled notifications are never raised here.
            if (ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) {
                mc.player.connection.sendCommand(command);
                System.out.println("command sent to the server: /" + command);
            } else {
                System.out.println("command kept by a listener (not sent): /" + command);
            }
        } else if (ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(text)) {
            mc.player.connection.sendChat(text);
            System.out.println("chat sent to the server: " + text);
        } else {
            System.out.println("chat kept by a listener (not sent): " + text);
        }
    }

    /** The mod menu's config button: the modmenu entrypoint's factory builds the screen, with the open one as parent. */
    private void modMenu() {
        List<String[]> menus = loader.entrypoints("modmenu");
        if (menus.isEmpty()) {
            System.out.println("no modmenu entrypoint on the classpath");
            return;
        }
        // Only the first modmenu entrypoint is used, where Mod Menu gives each mod its own config
        // button.
        String[] e = menus.get(0);
        try {
            ModMenuApi api = loader.instantiate(e[1], ModMenuApi.class);
            ConfigScreenFactory<?> factory = api.getModConfigScreenFactory();
            Screen screen = factory == null ? null : factory.create(mc.screen);
            if (screen == null) {
                System.out.println(e[1] + " gives no config screen");
                return;
            }
            mc.setScreen(screen);
            System.out.println("opened " + screenName() + " from " + e[1]);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError t) {
            System.out.println("modmenu entrypoint " + e[1] + " failed: " + t);
            t.printStackTrace();
        }
    }

    /** One frame: light, camera, fov, the player, the HUD, then the open screen; prints the view's angles and what was drawn (fills too with "all"). */
    private void frame(boolean withFills) {
        mc.runTasks();
        // partialTick is 0 on every frame, where the game passes the fraction of a tick elapsed
        // since the last one.
        float partialTick = 0.0f;
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        GuiGraphicsExtractor extractor = new GuiGraphicsExtractor(w, h);
        GuiGraphics graphics = new GuiGraphics(extractor);
        mc.gameRenderer.lightTexture().updateLightTexture(partialTick);
        mc.gameRenderer.getMainCamera().setup(mc.level, mc.player, false, false, partialTick);
        float fov = mc.gameRenderer.getFov(mc.gameRenderer.getMainCamera(), partialTick, true);
        List<String> quads = new ArrayList<>();
        MultiBufferSource buffers = type -> new VertexConsumer(type.texture().toString(), quads);
        playerRenderer.render(mc.player, mc.player.getYRot(), partialTick, new PoseStack(), buffers, 0xF000F0);
        mc.gui.render(graphics, new DeltaTracker(partialTick));
        int hudCount = extractor.drawn().size();
        if (mc.screen != null) {
            int mx = (int) mc.mouseHandler.xpos();
            int my = (int) mc.mouseHandler.ypos();
            mc.screen.render(graphics, mx, my, partialTick);
        }
        frames++;
        System.out.println("frame " + frames + ": " + w + "x" + h + ", fov " + fmt(fov) + ", screen: " + screenName());
        System.out.printf(Locale.ROOT, "  player yaw %.1f pitch %.1f, camera yaw %.1f pitch %.1f%n", mc.player.getYRot(),
                mc.player.getXRot(), mc.gameRenderer.getMainCamera().getYRot(), mc.gameRenderer.getMainCamera().getXRot());
        for (String q : quads) System.out.println("  player " + q);
        int fills = 0;
        int index = 0;
        for (GuiGraphicsExtractor.Drawn d : extractor.drawn()) {
            String part = index++ < hudCount ? "hud" : "screen";
            switch (d.kind()) {
                case "fill" -> {
                    fills++;
                    if (withFills) {
                        System.out.printf("  %-6s fill (%d,%d)-(%d,%d) #%08X%s%n", part, d.x(), d.y(), d.x2(), d.y2(),
                                d.color(), d.clipped() ? " (clipped)" : "");
                    }
                }
                case "text" -> System.out.printf("  %-6s text (%d,%d) #%08X \"%s\"%s%n", part, d.x(), d.y(), d.color(),
                        Font.stripCodes(d.text()), d.clipped() ? " (clipped)" : "");
                default -> System.out.printf("  %-6s %s (%d,%d) %s%s%n", part, d.kind(), d.x(), d.y(), d.text(),
                        d.clipped() ? " (clipped)" : "");
            }
        }
        System.out.println("  " + fills + " fill(s)");
        List<String> chat = mc.gui.takeNewChatLines();
        if (chat.isEmpty()) {
            System.out.println("  no new chat lines");
        } else {
            for (String c : chat) System.out.println("  chat: " + Font.stripCodes(c));
        }
    }

    private String screenName() {
        if (mc.screen == null) return "none (in play)";
        String name = mc.screen.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static String keyName(int code) {
        return InputConstants.Type.KEYSYM.getOrCreate(code).getDisplayName().getString();
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
