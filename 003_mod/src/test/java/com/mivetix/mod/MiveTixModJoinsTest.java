/*
 * Drives the full client start, then exercises what it wires together: ticks running enabled
 * features, a background update check against a local HTTP feed, and router keys. The start helper
 * is the shared setup. press simulates keys through the game's keyboard handler, with a tick
 * between down and up.
 */
package com.mivetix.mod;

import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.backup.BackupManager;
import com.mivetix.mod.feature.hudinfo.CoordOverlay;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.HeroCompatScreen;
import com.mivetix.mod.update.UpdateChecker;
import com.mivetix.mod.update.UpdateScreen;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the mod's start joins: the client tick, the registry switches, the update check and the router keys. */
class MiveTixModJoinsTest {

    @TempDir
    Path gameDir;

    /**
     * The order matters: the game and its folder come first, then the registry is read from disk,
     * then the entrypoint, which wires features to the loaded switches.
     */
    private Minecraft start() {
        Minecraft mc = new Minecraft(gameDir.toFile(), 854, 480);
        FeatureRegistry.load();
        new MiveTixMod().onInitializeClient();
        return mc;
    }

    /** A key pressed in play, as the stand-in game's `key` command does. */
    private static void press(Minecraft mc, int key) {
        // Action 1 is the press and 0 the release. The tick between them lets handlers that poll
        // during the tick see the key held.
        mc.keyboardHandler.keyPress(1L, key, new KeyEvent(key, 0, 1, 0));
        mc.tick();
        mc.keyboardHandler.keyPress(1L, key, new KeyEvent(key, 0, 0, 0));
    }

    @Test
    void registrySwitchesReachFeaturesThatTheClientTickRuns() {
        Minecraft mc = start();
        MiveTixBootstrap bs = MiveTixMod.getBootstrap();
        // An accepted friend gives friend_alerts someone to report as online on the next tick.
        bs.friendRequests().acceptRequest(bs.friendRequests().sendRequest("u1", "Player").relationshipId());
        FeatureRegistry.setEnabled("auto_sprint", true);
        FeatureRegistry.setEnabled("friend_alerts", true);
        // Holding forward is the condition auto_sprint needs to set sprinting.
        mc.options.keyUp.setDown(true);

        // A single tick has to drive both features, which shows that both are on the client tick.
        mc.tick();

        assertTrue(mc.player.isSprinting());
        assertTrue(NotificationManager.get().getNotifications().stream()
                .anyMatch(n -> n.message().equals("Friend online: Player")));
    }

    @Test
    void updateOnTheConfiguredFeedOpensUpdateScreen() throws Exception {
        // Port 0 lets the system choose a free port. The URL below reads the chosen port back from
        // the server.
        HttpServer feed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        feed.createContext("/", ex -> {
            byte[] body = "{\"latestVersion\": \"9.0.0\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        feed.start();
        try {
            // Set before start, because the check reads the feed address when the entrypoint
            // launches it.
            SettingsManager.get().setString(UpdateChecker.KEY_UPDATE_URL,
                    "http://127.0.0.1:" + feed.getAddress().getPort() + "/updates");
            Minecraft mc = start();
            // The check runs in the background; its screen change waits for a tick.
            for (int i = 0; i < 250 && !(mc.screen instanceof UpdateScreen); i++) {
                Thread.sleep(20);
                mc.tick();
            }
            assertEquals("9.0.0", assertInstanceOf(UpdateScreen.class, mc.screen).getInfo().latestVersion());
        } finally {
            feed.stop(0);
        }
    }

    @Test
    void routerKeysSwitchPanicBackUpAndOpenTheCompatScreen() {
        Minecraft mc = start();
        assertTrue(CoordOverlay.isEnabled());

        // Panic must also switch off CoordOverlay, which was on by default just above.
        press(mc, 299); // F10
        assertTrue(FeatureRegistry.isPanicEngaged());
        assertFalse(CoordOverlay.isEnabled());

        // Rebinding at run time must take effect for the next press. One press makes exactly one
        // backup.
        MiveTixMod.getKeybindManager().rebind("backup", 293);
        press(mc, 293);
        assertEquals(1, BackupManager.getBackups().size());

        // F12 must open the compat screen.
        press(mc, 301); // F12
        assertInstanceOf(HeroCompatScreen.class, mc.screen);
    }
}
