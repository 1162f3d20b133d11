// Stand-in for the game client: the one Minecraft with a player, level, options, font, window, game folder and open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    public Screen screen;

    private final Window window;
    private final ClientPacketListener connection;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private long tickCount;
    private int fps = 60;

    /** Builds the client with a local world: one player in one level. */
    public Minecraft(File gameDirectory, int width, int height) {
        this.gameDirectory = gameDirectory;
        this.window = new Window(width, height);
        this.connection = new ClientPacketListener(this);
        this.level = new ClientLevel();
        this.player = new LocalPlayer(level, connection, "Player");
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** Queues a task for the game thread; it runs at the next tick or frame. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks. */
    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** One client tick: queued tasks, the world clock, the open screen, the use key, then the end-of-tick listeners. */
    public void tick() {
        if (com.mivetix.stubs.Mixins.atHead(this, "tick")) return;
        runTasks();
        if (level != null) level.tickTime();
        if (screen != null) screen.tick();
        if (player != null) player.tickUse(screen == null && options.keyUse.isDown());
        tickCount++;
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public long getTickCount() { return tickCount; }

    /** Closes the old screen and opens the new one (init with the window's size); null returns to play. */
    public void setScreen(Screen newScreen) {
        if (screen != null) screen.removed();
        // A null screen stays null here; the game puts up its title screen when there is no level,
        // and a death screen when the player is dead.
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public int getFps() { return fps; }

    public void setFps(int fps) { this.fps = fps; }

    public Window getWindow() { return window; }

    public ClientPacketListener getConnection() { return connection; }

    /** The stand-in world is a local one. */
    public boolean hasSingleplayerServer() { return true; }
}
