/*
 * Turns keybind names into client actions and runs queued work in order. onKeyPressed matches a
 * name, then either passes a new screen object to method_1507 on the class_310 instance, or
 * toggles a feature and reports its new state in chat. Services such as the chat adapter come from
 * the shared bootstrap. handleHeroConflicts prints ConflictDetector's findings to chat. Any thread
 * may enqueue tasks. processGameTick drains them on whichever thread calls it.
 */
package com.mivetix.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.adapter.ChatAdapter;
import com.mivetix.mod.config.ConflictDetector;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.feature.zoom.ZoomFeature;
import com.mivetix.mod.modmenu.HeroModMenuScreen;
import com.mivetix.mod.overlay.HeroOverlay;
import com.mivetix.mod.screen.HeroAccessibilityScreen;
import com.mivetix.mod.screen.HeroCommandScreen;
import com.mivetix.mod.screen.HeroCreatorScreen;
import com.mivetix.mod.screen.HeroDashboardScreen;
import com.mivetix.mod.screen.HeroHudEditorScreen;
import com.mivetix.mod.screen.HeroInventoryScreen;
import com.mivetix.mod.screen.HeroKeybindScreen;
import com.mivetix.mod.screen.HeroMacroScreen;
import com.mivetix.mod.screen.HeroMarketplaceScreen;
import com.mivetix.mod.screen.HeroNotificationScreen;
import com.mivetix.mod.screen.HeroPerformanceScreen;
import com.mivetix.mod.screen.HeroProfileScreen;
import com.mivetix.mod.screen.HeroReplayScreen;
import com.mivetix.mod.screen.HeroScreenshotScreen;
import com.mivetix.mod.screen.HeroSettingsScreen;
import com.mivetix.mod.screen.HeroSocialScreen;
import com.mivetix.mod.screen.HeroVoiceScreen;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.class_310;

public class FeatureRouter {
    private static final Logger log = LoggerFactory.getLogger(FeatureRouter.class);
    private final MiveTixBootstrap bootstrap;
    /**
     * Unbounded and non-blocking, so producers on any thread never wait; tasks come out in the
     * order they were added.
     */
    private final ConcurrentLinkedQueue<Runnable> gameThreadTasks = new ConcurrentLinkedQueue<>();

    public FeatureRouter(MiveTixBootstrap bootstrap) {
        this.bootstrap = bootstrap;
    }

    /**
     * Each matching call builds a fresh screen instance rather than reusing one.
     */
    public void onKeyPressed(String keybind, int keyCode) {
        ChatAdapter chat = bootstrap.chatAdapter();
        bootstrap.player();
        bootstrap.world();
        bootstrap.inventory();
        class_310 mc = class_310.method_1551();

        // Matching is exact and case-sensitive, and a null keybind throws NullPointerException
        // here. Several names share a target: "social_menu", "friends" and "guilds" all open
        // HeroSocialScreen, and "keybinds" and "keybind_editor" share one case.
        switch (keybind) {
            case "dashboard" -> mc.method_1507(new HeroDashboardScreen());
            case "social_menu" -> mc.method_1507(new HeroSocialScreen());
            case "marketplace" -> mc.method_1507(new HeroMarketplaceScreen());
            case "friends" -> mc.method_1507(new HeroSocialScreen());
            case "guilds" -> mc.method_1507(new HeroSocialScreen());
            case "profile" -> mc.method_1507(new HeroProfileScreen());
            case "inventory" -> mc.method_1507(new HeroInventoryScreen());
            case "performance" -> mc.method_1507(new HeroPerformanceScreen());
            case "screenshot" -> mc.method_1507(new HeroScreenshotScreen());
            case "replay" -> mc.method_1507(new HeroReplayScreen());
            case "notifications" -> mc.method_1507(new HeroNotificationScreen());
            case "macro" -> mc.method_1507(new HeroMacroScreen());
            // This branch only posts a chat message; it starts no other work.
            case "backup" -> chat.addToChatWithPrefix("\u00a7a", "Backup initiated \u2014 cloud sync available");
            case "voice" -> mc.method_1507(new HeroVoiceScreen());
            // The only screen here that is constructed with the bootstrap.
            case "commands" -> mc.method_1507(new HeroCommandScreen(bootstrap));

            case "creator" -> mc.method_1507(new HeroCreatorScreen());
            case "mod_menu" -> mc.method_1507(new HeroModMenuScreen());
            case "settings" -> mc.method_1507(new HeroSettingsScreen());
            case "accessibility" -> mc.method_1507(new HeroAccessibilityScreen());
            // The message reads isVisible after the flip, so it reports the new state: a visible
            // overlay becomes hidden and the chat says "hidden".
            case "overlay_toggle" -> {
                HeroOverlay overlay = MiveTixMod.getOverlay();
                overlay.setVisible(!overlay.isVisible());
                chat.addToChatWithPrefix("\u00a77", "Overlay " + (overlay.isVisible() ? "\u00a7ashown" : "\u00a7chidden"));
            }
            case "hud_editor" -> mc.method_1507(new HeroHudEditorScreen(null));
            case "keybinds", "keybind_editor" -> mc.method_1507(new HeroKeybindScreen());
            // The state is read after toggling, so the message shows the result. The level label
            // from getLevelLabel is included only when zoom is now on.
            case "zoom" -> {
                ZoomFeature.toggle();
                if (ZoomFeature.isEnabled()) {
                    chat.addToChatWithPrefix("\u00a77", "Zoom: \u00a7aON \u00a7f(" + ZoomFeature.getLevelLabel() + ") \u00a78scroll to change level");
                } else {
                    chat.addToChatWithPrefix("\u00a77", "Zoom: \u00a7cOFF");
                }
            }
            case "freelook" -> {
                // No action on key press
            }
            // Same toggle-then-report order as zoom, so the text reflects the state after the
            // change.
            case "fullbright" -> {
                FullbrightFeature.toggle();
                chat.addToChatWithPrefix("\u00a77", "Fullbright: " + (FullbrightFeature.isEnabled() ? "\u00a7aON" : "\u00a7cOFF"));
            }

            // Any name not matched above, including a known name in different case, is echoed back
            // to chat.
            default -> chat.addToChatWithPrefix("\u00a77", "Unknown keybind: " + keybind);
        }
    }

    /**
     * Returns early with one confirmation line when nothing conflicts. Otherwise it prints a
     * header with the count, one line per conflict and a closing warning.
     */
    public void handleHeroConflicts() {
        ChatAdapter chat = bootstrap.chatAdapter();
        if (!ConflictDetector.hasConflicts()) {
            chat.addToChat("\u00a7a[Hero] No incompatible mods detected.");
            return;
        }
        chat.addToChat("\u00a76[Hero] \u00a7cIncompatible mods detected (" + ConflictDetector.conflictCount() + "):");
        for (String msg : ConflictDetector.getConflicts()) {
            chat.addToChat("\u00a77 - \u00a7f" + msg);
        }
        chat.addToChat("\u00a7eSome features may be unstable with these mods present.");
    }

    /**
     * Safe to call from any thread. The task does not run here; it waits until the next
     * processGameTick drains the queue.
     */
    public void enqueueGameTick(Runnable task) {
        gameThreadTasks.add(task);
    }

    /**
     * Polls until the queue is empty, so a task that enqueues another during the drain has that
     * one run in the same call.
     */
    public void processGameTick() {
        Runnable task;
        while ((task = gameThreadTasks.poll()) != null) {
            // Catching per task keeps one failing task from stopping the rest. An Error is not
            // caught, so it ends the drain and leaves later tasks queued for the next call.
            try { task.run(); } catch (Exception e) {
                log.error("Tick task failed", e);
            }
        }
    }
}
