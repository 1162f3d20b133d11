/*
 * Checks that starting the client mod wires its parts together: feature switches reach the client
 * tick, the update check opens its screen, router keys act, and the opened screens lay out
 * cleanly. Each test calls start() for a fresh client in a temporary game directory, then drives
 * it with ticks and key presses. press() wraps one tick between a key-down and a key-up. frame()
 * captures one render of the current screen as a list of drawn records, and indexOfText() finds
 * text in that list so tests can compare draw order and overlap.
 */
package com.mivetix.mod;

import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.feature.backup.BackupManager;
import com.mivetix.mod.feature.hudinfo.CoordOverlay;
import com.mivetix.mod.feature.notification.NotificationManager;
import com.mivetix.mod.feature.waypoints.WaypointManager;
import com.mivetix.mod.modmenu.FeatureRegistry;
import com.mivetix.mod.screen.HeroCompatScreen;
import com.mivetix.mod.screen.HeroMarketplaceScreen;
import com.mivetix.mod.screen.HeroVoiceScreen;
import com.mivetix.mod.screen.HeroWaypointScreen;
import com.mivetix.mod.update.UpdateChecker;
import com.mivetix.mod.update.UpdateScreen;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.input.KeyEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the mod's start joins: the client tick, the registry switches, the update check, the router keys and the screens they open. */
class MiveTixModJoinsTest {

    @TempDir
    Path gameDir;

    /**
     * Builds the client, loads the feature registry, then runs the mod initializer, in that order;
     * tests tick the returned client to drive the mod.
     */
    private Minecraft start() {
        Minecraft mc = new Minecraft(gameDir.toFile(), 854, 480);
        FeatureRegistry.load();
        new MiveTixMod().onInitializeClient();
        return mc;
    }

    /** A key pressed in play, as the stand-in game's `key` command does. */
    private static void press(Minecraft mc, int key) {
        // The tick runs while the key is held down by this first event; the second event lets the
        // key go.
        mc.keyboardHandler.keyPress(1L, key, new KeyEvent(key, 0, 1, 0));
        mc.tick();
        mc.keyboardHandler.keyPress(1L, key, new KeyEvent(key, 0, 0, 0));
    }

    @Test
    void registrySwitchesReachFeaturesThatTheClientTickRuns() {
        Minecraft mc = start();
        MiveTixBootstrap bs = MiveTixMod.getBootstrap();
        // Sends a request to "Player" and accepts it by the returned relationship id, so Player
        // counts as a friend for the friend_alerts feature.
        bs.friendRequests().acceptRequest(bs.friendRequests().sendRequest("u1", "Player").relationshipId());
        FeatureRegistry.setEnabled("auto_sprint", true);
        FeatureRegistry.setEnabled("friend_alerts", true);
        // Holding the forward key gives auto_sprint movement to act on during the next tick.
        mc.options.keyUp.setDown(true);

        mc.tick();

        assertTrue(mc.player.isSprinting());
        assertTrue(NotificationManager.get().getNotifications().stream()
                .anyMatch(n -> n.message().equals("Friend online: Player")));
    }

    @Test
    void updateOnTheConfiguredFeedOpensUpdateScreen() throws Exception {
        // Port 0 lets the system pick a free loopback port; the actual port is read back when
        // building the feed URL.
        HttpServer feed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        feed.createContext("/", ex -> {
            byte[] body = "{\"latestVersion\": \"9.0.0\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        feed.start();
        try {
            // The feed URL must be saved before start(), because the check is launched during
            // initialization.
            SettingsManager.get().setString(UpdateChecker.KEY_UPDATE_URL,
                    "http://127.0.0.1:" + feed.getAddress().getPort() + "/updates");
            Minecraft mc = start();
            // The check runs in the background; its screen change waits for a tick.
            for (int i = 0; i < 250 && !(mc.screen instanceof UpdateScreen); i++) {
                Thread.sleep(20);
                mc.tick();
            }
            // assertInstanceOf returns the screen already cast, so the served version can be read
            // straight from its info.
            assertEquals("9.0.0", assertInstanceOf(UpdateScreen.class, mc.screen).getInfo().latestVersion());
        } finally {
            feed.stop(0);
        }
    }

    @Test
    void routerKeysSwitchPanicBackUpAndOpenTheCompatScreen() {
        Minecraft mc = start();
        // The coordinate overlay starts on, so turning it off below shows that the panic switch
        // reached it.
        assertTrue(CoordOverlay.isEnabled());

        press(mc, 299); // F10
        assertTrue(FeatureRegistry.isPanicEngaged());
        assertFalse(CoordOverlay.isEnabled());

        // Moves the backup action onto key 293 so the next press triggers exactly one backup.
        MiveTixMod.getKeybindManager().rebind("backup", 293);
        press(mc, 293);
        assertEquals(1, BackupManager.getBackups().size());

        press(mc, 301); // F12
        assertInstanceOf(HeroCompatScreen.class, mc.screen);
    }

    private static List<Drawn> frame(Minecraft mc) {
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor(854, 480);
        mc.screen.extractRenderState(frame, 0, 0, 0f);
        return frame.drawn();
    }

    /** The first text that reads {@code text} after its colour codes. */
    private static int indexOfText(List<Drawn> drawn, String text) {
        // Matches by suffix because colour codes come before the visible text; returns -1 when
        // nothing matches.
        for (int i = 0; i < drawn.size(); i++) if (String.valueOf(drawn.get(i).text()).endsWith(text)) return i;
        return -1;
    }

    @Test
    void marketplaceDrawsItsButtonsOverItsPanels() {
        Minecraft mc = start();
        press(mc, 75); // K
        assertInstanceOf(HeroMarketplaceScreen.class, mc.screen);
        List<Drawn> drawn = frame(mc);

        int checkout = indexOfText(drawn, "Checkout");
        assertTrue(checkout >= 0);
        // Every fill drawn at or after the Checkout label must be under 100 pixels tall, since a
        // large panel drawn later would cover the buttons.
        for (int i = checkout; i < drawn.size(); i++) {
            Drawn d = drawn.get(i);
            assertTrue(!"fill".equals(d.kind()) || d.y2() - d.y() < 100, "panel drawn over the buttons: " + d);
        }
    }

    @Test
    void voiceHeadingLeavesTheChannelButtonsClear() {
        Minecraft mc = start();
        press(mc, 86); // V
        assertInstanceOf(HeroVoiceScreen.class, mc.screen);
        List<Drawn> drawn = frame(mc);

        // If the heading is missing, indexOfText returns -1 and get throws, so the test fails
        // there.
        Drawn heading = drawn.get(indexOfText(drawn, "Voice Chat"));
        for (Drawn d : drawn) {
            // The heading's top-left x must fall inside the fill horizontally, and its
            // 9-pixel-tall text band must overlap the fill vertically.
            boolean under = "fill".equals(d.kind()) && heading.x() >= d.x() && heading.x() < d.x2()
                    && heading.y() + 9 > d.y() && heading.y() < d.y2();
            assertTrue(!under, "heading over a button: " + d);
        }
    }

    @Test
    void leftArrowInTheWaypointListKeepsTheWaypoint() {
        Minecraft mc = start();
        WaypointManager.addWaypoint("home", 0, 64, 0, "minecraft:overworld", 0xFFFFFFFF);
        mc.setScreen(new HeroWaypointScreen());
        // With "home" as the only waypoint, Down selects it, so the following Left acts on that
        // row.
        press(mc, 264); // Down selects the first row
        press(mc, 263); // Left

        assertNotNull(WaypointManager.getWaypoint("home"));
    }
}
