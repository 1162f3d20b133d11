package com.mivetix.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.compat.HudCompat;
import com.mivetix.mod.feature.hud.HudElementManager;
import com.mivetix.mod.keybind.KeybindManager;
import com.mivetix.mod.overlay.HeroOverlay;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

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

    public static MiveTixBootstrap getBootstrap() { return bootstrap; }

    /** Null until the keys are registered, or if that failed. */
    public static KeybindManager getKeybindManager() { return keybindManager; }

    /** Null until the overlay is registered, or if that failed. */
    public static HeroOverlay getOverlay() { return overlay; }

    @Override
    public void onInitializeClient() {
        log.info("MiveTix v{} starting", MOD_VERSION);

        // The core systems first: keybinds and the overlay both take the bootstrap.
        MiveTixBootstrap bs = new MiveTixBootstrap();
        bootstrap = bs;
        bs.initialize();

        // Each step below is isolated, so one failure leaves the others working (and the
        // getters null for what failed, which callers check).
        try {
            KeybindManager keys = new KeybindManager(bs);
            keys.registerAll();
            keybindManager = keys;
        } catch (Throwable t) {
            log.error("Keybind registration failed", t);
        }

        try {
            HeroOverlay hud = new HeroOverlay(bs);
            HudCompat.register(hud::renderHud);
            overlay = hud;
        } catch (Throwable t) {
            log.error("HUD overlay registration failed", t);
        }

        try {
            HudElementManager elements = HudElementManager.get();
            if (elements != null) elements.load();
        } catch (Throwable t) {
            log.error("HUD layout load failed", t);
        }

        log.info("MiveTix v{} ready", MOD_VERSION);
    }
}
