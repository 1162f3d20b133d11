/*
 * Turns a named keybind or menu action into its effect, replying in chat through the bootstrap's
 * ChatAdapter. Most names open a new screen through McCompat.setScreen. Others toggle a
 * FeatureRegistry switch and save it, start a backup, or flip the overlay. It also reports
 * detected mod conflicts to chat. It holds a thread-safe queue that lets any thread hand work to
 * processGameTick, which runs it on whatever thread calls it. Every routing call reads its
 * collaborators from the bootstrap passed in at construction.
 */
package com.mivetix.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.adapter.ChatAdapter;
import com.mivetix.mod.compat.McCompat;
import com.mivetix.mod.config.ConflictDetector;
import com.mivetix.mod.feature.backup.BackupManager;
import com.mivetix.mod.feature.fullbright.FullbrightFeature;
import com.mivetix.mod.feature.zoom.ZoomFeature;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.modmenu.HeroModMenuScreen;
import com.mivetix.mod.overlay.HeroOverlay;
import com.mivetix.mod.screen.HeroAccessibilityScreen;
import com.mivetix.mod.screen.HeroCommandScreen;
import com.mivetix.mod.screen.HeroCompatScreen;
import com.mivetix.mod.screen.HeroCreatorScreen;
import com.mivetix.mod.screen.HeroCrosshairScreen;
import com.mivetix.mod.screen.HeroDashboardScreen;
import com.mivetix.mod.screen.HeroHudEditorScreen;
import com.mivetix.mod.screen.HeroInventoryScreen;
import com.mivetix.mod.screen.HeroKeybindScreen;
import com.mivetix.mod.screen.HeroMacroScreen;
import com.mivetix.mod.screen.HeroMarketplaceScreen;
import com.mivetix.mod.screen.HeroNotificationScreen;
import com.mivetix.mod.screen.HeroPerformanceProfileScreen;
import com.mivetix.mod.screen.HeroPerformanceScreen;
import com.mivetix.mod.screen.HeroProfileScreen;
import com.mivetix.mod.screen.HeroReplayScreen;
import com.mivetix.mod.screen.HeroScreenshotScreen;
import com.mivetix.mod.screen.HeroSettingsScreen;
import com.mivetix.mod.screen.HeroSocialScreen;
import com.mivetix.mod.screen.HeroVoiceScreen;
import com.mivetix.mod.screen.HeroWaypointScreen;
import com.mivetix.mod.web.PlanService;

import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;

/**
 * Central routing system that connects menu actions to feature modules.
 */
public class FeatureRouter {
    
    private static final Logger log = LoggerFactory.getLogger(FeatureRouter.class);
    
    private final MiveTixBootstrap bootstrap;
    /**
     * Unbounded and non-blocking, so producers on any thread never wait. Tasks run in insertion
     * order.
     */
    private final ConcurrentLinkedQueue<Runnable> gameThreadTasks = new ConcurrentLinkedQueue<>();
    
    public FeatureRouter(MiveTixBootstrap bootstrap) {
        this.bootstrap = bootstrap;
    }
    
    /**
     * Called when a keybind is pressed — routes to in-game menu action.
     */
    public void onKeyPressed(String keybind, int keyCode) {
        // Checks the chat adapter because every reply below goes through it, including the
        // unknown-name case.
        if (bootstrap == null || bootstrap.chatAdapter() == null) {
            log.warn("Ignoring keybind '{}' - bootstrap not initialized", keybind);
            return;
        }
        ChatAdapter chat = bootstrap.chatAdapter();
        bootstrap.player();
        bootstrap.world();
        bootstrap.inventory();
        
        Minecraft mc = Minecraft.getInstance();
        
        // Names are matched exactly and case-sensitively. An unmatched name falls to default and
        // is echoed back to chat.
        switch (keybind) {
            case "dashboard":
                McCompat.setScreen(mc, new HeroDashboardScreen());
                break;
            case "social_menu":
                McCompat.setScreen(mc, new HeroSocialScreen());
                break;
            case "marketplace":
                McCompat.setScreen(mc, new HeroMarketplaceScreen());
                break;
            // friends and guilds open the same screen as social_menu, built with the same
            // no-argument constructor.
            case "friends":
                McCompat.setScreen(mc, new HeroSocialScreen());
                break;
            case "guilds":
                McCompat.setScreen(mc, new HeroSocialScreen());
                break;
            case "profile":
                McCompat.setScreen(mc, new HeroProfileScreen());
                break;
            case "inventory":
                McCompat.setScreen(mc, new HeroInventoryScreen());
                break;
            case "performance":
                McCompat.setScreen(mc, new HeroPerformanceScreen());
                break;
            case "screenshot":
                // Usage is reported on every press, before the screen opens.
                PlanService.report("screenshot_taken");
                McCompat.setScreen(mc, new HeroScreenshotScreen());
                break;
            case "replay":
                McCompat.setScreen(mc, new HeroReplayScreen());
                break;
            case "notifications":
                McCompat.setScreen(mc, new HeroNotificationScreen());
                break;
            case "macro":
                McCompat.setScreen(mc, new HeroMacroScreen());
                break;
            case "backup":
                // The backup is started with the label "manual", and the chat line is sent right
                // after that call returns.
                BackupManager.createBackup("manual");
                chat.addToChatWithPrefix("§a", "Backup initiated — cloud sync available");
                break;
            case "voice":
                McCompat.setScreen(mc, new HeroVoiceScreen());
                break;
            case "commands":
                McCompat.setScreen(mc, new HeroCommandScreen(bootstrap));
                break;
            case "creator":
                McCompat.setScreen(mc, new HeroCreatorScreen());
                break;
            case "mod_menu":
                PlanService.get();
                PlanService.report("opened_mod_menu");
                McCompat.setScreen(mc, new HeroModMenuScreen());
                break;
            case "settings":
                McCompat.setScreen(mc, new HeroSettingsScreen());
                break;
            case "accessibility":
                McCompat.setScreen(mc, new HeroAccessibilityScreen());
                break;
            case "overlay_toggle":
                // The overlay comes from MiveTixMod rather than from the bootstrap, and is null
                // when its setup failed.
                HeroOverlay overlay = MiveTixMod.getOverlay();
                if (overlay == null) {
                    chat.addToChatWithPrefix("§c", "Overlay unavailable (initialization failed)");
                    break;
                }
                // The state is read again after setting it, so the message shows what the overlay
                // now reports.
                overlay.setVisible(!overlay.isVisible());
                chat.addToChatWithPrefix("§7", "Overlay " + (overlay.isVisible() ? "§ashown" : "§chidden"));
                break;
            case "hud_editor":
                // Opened with no parent screen.
                McCompat.setScreen(mc, new HeroHudEditorScreen(null));
                break;
            case "keybinds":
            // Both names open the keybind editor.
            case "keybind_editor":
                McCompat.setScreen(mc, new HeroKeybindScreen());
                break;
            case "crosshair_editor":
                McCompat.setScreen(mc, new HeroCrosshairScreen());
                break;
            case "waypoint_manager":
                McCompat.setScreen(mc, new HeroWaypointScreen());
                break;
            case "performance_profiles":
                McCompat.setScreen(mc, new HeroPerformanceProfileScreen());
                break;
            case "compat_badge":
                McCompat.setScreen(mc, new HeroCompatScreen());
                break;
            case "panic":
                // The new value is the opposite of the current panic state and is written under
                // the panic_mode key, then saved so it persists. For example, when panic is
                // engaged, this writes false and prints OFF.
                boolean panic = !FeatureRegistry.isPanicEngaged();
                FeatureRegistry.setEnabled("panic_mode", panic);
                FeatureRegistry.save();
                chat.addToChatWithPrefix("§7", "Panic mode: " + (panic ? "§cON §7(every feature off)" : "§aOFF"));
                break;
            case "zoom":
                // Toggle first, then report usage only when zoom has just been turned on. Turning
                // it off is never reported. The registry's switch, as in the mod menu: it is saved,
                // and panic mode keeps zoom off.
                FeatureRegistry.setEnabled("zoom", !FeatureRegistry.isEnabled("zoom"));
                FeatureRegistry.save();
                // Checks the feature's own state rather than the registry value just written, so
                // the message says whether zoom actually came on.
                if (ZoomFeature.isEnabled()) {
                    PlanService.get();
                    PlanService.report("zoom_used");
                    chat.addToChatWithPrefix("§7", "Zoom: §aON §f(" + ZoomFeature.getLevelLabel() + ") §8scroll to change level");
                } else {
                    chat.addToChatWithPrefix("§7", "Zoom: §cOFF");
                }
                break;
            // Listed so the name is consumed with no effect instead of reaching default's
            // unknown-keybind message.
            case "freelook":
                break;
            case "fullbright":
                // Same toggle, save and report steps as zoom. The final message reads
                // FullbrightFeature's state, which may differ from the value just written to the
                // registry.
                FeatureRegistry.setEnabled("fullbright", !FeatureRegistry.isEnabled("fullbright"));
                FeatureRegistry.save();
                if (FullbrightFeature.isEnabled()) {
                    PlanService.get();
                    PlanService.report("fullbright_used");
                }
                chat.addToChatWithPrefix("§7", "Fullbright: " + (FullbrightFeature.isEnabled() ? "§aON" : "§cOFF"));
                break;
            default:
                chat.addToChatWithPrefix("§7", "Unknown keybind: " + keybind);
                break;
        }
    }
    
    /**
     * Check for conflicts and report to player.
     */
    public void handleHeroConflicts() {
        ChatAdapter chat = bootstrap.chatAdapter();
        // Each string from the detector becomes one indented chat line, between a header carrying
        // the count and a closing warning.
        if (!ConflictDetector.hasConflicts()) {
            chat.addToChat("§a[Hero] No incompatible mods detected.");
            return;
        }
        
        chat.addToChat("§6[Hero] §cIncompatible mods detected (" + ConflictDetector.conflictCount() + "):");
        for (String msg : ConflictDetector.getConflicts()) {
            chat.addToChat("§7 - §f" + msg);
        }
        chat.addToChat("§eSome features may be unstable with these mods present.");
    }
    
    /**
     * Queue a task to run on the game thread.
     */
    public void enqueueGameTick(Runnable task) {
        // Can be called from any thread. Nothing runs until processGameTick drains the queue.
        gameThreadTasks.add(task);
    }
    
    /**
     * Drains until poll returns null, so tasks enqueued by a running task run in the same pass. A
     * task that throws an Exception is logged and the loop continues. An Error is not caught; it
     * leaves the remaining tasks queued for the next call.
     */
    public void processGameTick() {
        Runnable task;
        while ((task = gameThreadTasks.poll()) != null) {
            try {
                task.run();
            } catch (Exception e) {
                log.error("Tick task failed", e);
            }
        }
    }
}
