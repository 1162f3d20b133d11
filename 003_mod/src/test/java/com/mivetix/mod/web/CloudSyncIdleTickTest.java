/*
 * Starts a local web server, signs the shared account in and stores a settings payload through
 * WebApi as if from another device. CloudSyncService then pulls that payload. The test rewrites
 * the local applied marker, ticks, and checks that neither the status nor the server's copy
 * changed.
 */
package com.mivetix.mod.web;

import com.mivetix.mod.config.SettingsManager;
import com.mivetix.stubs.web.StandInWebServer;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** An idle game uploads nothing on its sync check, so what another device synced stays. */
class CloudSyncIdleTickTest {

    @TempDir
    Path dir;

    @Test
    void idleCheckAfterARestorePushesNothing() throws Exception {
        // Port 0 takes any free port; the release file content is not read by this test.
        StandInWebServer server = new StandInWebServer(0, Files.writeString(dir.resolve("release.json"), "{}"));
        server.start();
        try {
            new Minecraft(dir.toFile(), 854, 480);
            AccountService.get().auth().setBaseUrl(server.baseUrl());
            WebApi.ApiResponse res = WebApi.get().login("alex", "alex-pass").join();
            AccountService.get().auth().setCredentials(res.string("token"), res.string("heroId"), res.string("username"));
            // Another device stored its settings.
            String other = "{\"settings\":{\"visuals.zoom_level\":\"7.5\"},\"hud\":{},\"keybinds\":{}}";
            assertTrue(WebApi.get().putSync("SETTINGS", other, CloudSyncService.hash(other)).join().ok());

            CloudSyncService sync = CloudSyncService.get();
            sync.initialPull();
            // initialPull completes in the background, so the status is polled every 50 ms for at
            // most 5 s.
            for (int i = 0; i < 100 && !sync.lastStatus().equals("Settings restored from cloud"); i++) {
                Thread.sleep(50);
            }
            assertEquals("Settings restored from cloud", sync.lastStatus());
            // Time passes and the local "cloud." marker is rewritten, as after a push; no setting changes.
            SettingsManager.get().setString(CloudSyncService.KEY_LAST_APPLIED, "1");
            // The pause lets the clock move on between the marker write and the tick.
            Thread.sleep(20);
            sync.tick();

            assertEquals("Settings restored from cloud", sync.lastStatus());
            // The server still holds the other device's exact text, so the tick did not overwrite
            // it.
            assertEquals(other, server.syncData("alex", "SETTINGS"));
        } finally {
            // The account and base URL live in shared singletons, and clearing them keeps later
            // tests off this server's token and address.
            AccountService.get().auth().setCredentials("", "", "");
            AccountService.get().auth().setBaseUrl(null);
            server.stop();
        }
    }
}
