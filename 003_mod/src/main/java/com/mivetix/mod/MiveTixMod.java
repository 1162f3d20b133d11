/*
 * Starts the mod on the client in a fixed order: crash handling and recovery, stored data and
 * feature states, the bootstrap, keybinds and the HUD overlay, then an update check, a per-tick
 * handler and a JVM shutdown hook. The bootstrap, keybind manager and overlay are kept in static
 * fields that are written once during startup and read through the getters. The tick handler runs
 * every feature once per client tick. The shutdown hook reports the end of the session and shuts
 * the bootstrap down when the JVM exits.
 */
package com.mivetix.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.compat.CrashAnalyzer;
import com.mivetix.mod.compat.HudCompat;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.compat.ModCompatibility;
import com.mivetix.mod.config.ConflictDetector;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.crash.CrashHandler;
import com.mivetix.mod.crash.CrashRecoveryBridge;
import com.mivetix.mod.crash.FeatureStateBackup;
import com.mivetix.mod.data.DataStore;
import com.mivetix.mod.feature.freelook.FreelookFeature;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.feature.fullbright.NightVisionFeature;
import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.feature.perfstats.PerformanceManager;
import com.mivetix.mod.feature.pvp.AntiAfk;
import com.mivetix.mod.feature.pvp.AutoSprint;
import com.mivetix.mod.feature.social.FriendAlerts;
import com.mivetix.mod.feature.survival.AutoEat;
import com.mivetix.mod.feature.waypoints.DeathWaypoint;
import com.mivetix.mod.feature.zoom.ZoomFeature;
import com.mivetix.mod.keybind.KeybindManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.overlay.HeroOverlay;
import com.mivetix.mod.screen.HeroCrosshairScreen;
import com.mivetix.mod.screen.HeroWaypointScreen;
import com.mivetix.mod.update.UpdateChecker;
import com.mivetix.mod.update.UpdateNotifier;
import com.mivetix.mod.update.UpdateScreen;
import com.mivetix.mod.web.AccountService;
import com.mivetix.mod.web.CloudSyncService;

import java.io.File;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

/**
 * The mod's client entrypoint ({@code client} in fabric.mod.json). It owns the bootstrap, the
 * keybind manager and the HUD overlay, and hands them to the screens and services that ask.
 */
@Environment(EnvType.CLIENT)
public class MiveTixMod implements ClientModInitializer {

    private static final Logger log = LoggerFactory.getLogger(MiveTixMod.class);

    /** Also the version in fabric.mod.json and the one `/hc version` reports. */
    public static final String MOD_VERSION = "1.9.5";

    // Set once by onInitializeClient; volatile because screens and services read them from
    // other threads (web callbacks, tick handlers).
    private static volatile MiveTixBootstrap bootstrap;
    private static volatile KeybindManager keybindManager;
    private static volatile HeroOverlay overlay;

    /**
     * Null until onInitializeClient reaches the core systems.
     */
    public static MiveTixBootstrap getBootstrap() { return bootstrap; }

    /** Null until the keys are registered. */
    public static KeybindManager getKeybindManager() { return keybindManager; }

    /** Null until the overlay is registered. */
    public static HeroOverlay getOverlay() { return overlay; }

    @Override
    public void onInitializeClient() {
        log.info("MiveTix v{} starting", MOD_VERSION);

        // The crash handler first, so a failing start leaves a report. After a crash in the
        // previous run, the feature states saved with it are put back.
        File crashDir = HeroCrashHandler.crashDir();
        new CrashHandler(crashDir, MOD_VERSION, McCompat.mcVersionName()).install();
        // recoverOnStartup decides whether the previous run crashed. Only then are the feature
        // states backed up in the crash folder restored, and this happens before anything below
        // reads settings or hands states on.
        if (CrashRecoveryBridge.recoverOnStartup(crashDir)) FeatureStateBackup.restore(crashDir);
        DataStore.init();
        CrashAnalyzer.init();
        ModCompatibility.initialize();
        // The saved zoom level before the switches, so a zoom that is on starts at it: the index
        // steps from the current one to the saved one.
        ZoomFeature.cycleLevel(SettingsManager.get().getInt(SettingsManager.KEY_ZOOM_LEVEL, 0)
                - ZoomFeature.getLevelIndex());
        // Hands the stored (or just restored) states to the classes that keep their own switch.
        FeatureRegistry.handOnAll();
        // Saved values that their screens would otherwise read only when opened.
        HeroCrosshairScreen.restoreFromPersistence();
        HeroWaypointScreen.loadPersisted();

        // The core systems first: keybinds and the overlay both take the bootstrap.
        MiveTixBootstrap bs = new MiveTixBootstrap();
        // Published before initialize() runs, so getBootstrap already returns it while it is still
        // being set up.
        bootstrap = bs;
        bs.initialize();

        // The keybind manager and the overlay are built only after initialize(), so both receive a
        // bootstrap that is fully set up.
        keybindManager = new KeybindManager(bs);
        keybindManager.registerAll();

        overlay = new HeroOverlay(bs);
        // Registers the overlay's render method as the HUD callback, so the overlay must exist
        // first.
        HudCompat.register(overlay::renderHud);

        HudElementManager.get().load();

        ConflictDetector.check();
        // Needs the router, which exists only once the keybind manager is built; it runs after
        // ConflictDetector.check.
        keybindManager.getRouter().handleHeroConflicts();
        AccountService.get().reportSessionStart();

        // A found update opens UpdateScreen on the game thread; the screen posts the notice itself.
        Minecraft mc = Minecraft.getInstance();
        // The update URL comes from settings and falls back to UpdateChecker's default when none
        // is stored.
        UpdateChecker updates = new UpdateChecker(MOD_VERSION, SettingsManager.get()
                .getString(UpdateChecker.KEY_UPDATE_URL, UpdateChecker.DEFAULT_UPDATE_URL));
        // mc.execute posts the screen change to the game thread, and whatever screen is open when
        // it runs becomes UpdateScreen's parent.
        UpdateNotifier.checkAndNotify(updates,
                message -> mc.execute(() -> McCompat.setScreen(mc, new UpdateScreen(mc.screen, updates))));

        // Registered only after the static fields are set, so onEndTick never meets a null
        // bootstrap or keybind manager.
        ClientTickEvents.END_CLIENT_TICK.register(MiveTixMod::onEndTick);
        // The loader offers no client-stop event, so the session ends with the JVM.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // Runs on its own thread at JVM exit and uses the local bs, not the static field. The
            // session end is reported before the bootstrap shuts down.
            AccountService.get().reportSessionEnd();
            bs.shutdown();
        }, "MiveTix shutdown"));

        log.info("MiveTix v{} ready", MOD_VERSION);
    }

    /** Everything the mod runs once per client tick, after the game's own tick. */
    private static void onEndTick(Minecraft client) {
        // The bootstrap ticks first, then key routing, then each feature in a fixed order.
        bootstrap.onTick();
        keybindManager.getRouter().processGameTick();
        FreelookFeature.tick();
        FullbrightFeature.onClientTick();
        NightVisionFeature.onClientTick();
        AutoSprint.clientTick(client);
        AntiAfk.clientTick(client);
        AutoEat.clientTick(client);
        DeathWaypoint.clientTick(client);
        FriendAlerts.clientTick(client);
        CloudSyncService.get().tick();
        // Records the game's current FPS once per tick.
        PerformanceManager.recordFps(client.getFps());
    }
}
