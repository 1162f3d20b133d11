/*
 * Exercises WebApi, CloudSyncService, PlanService and UpdateChecker against one local web server
 * started for the whole class. The folder, server and game are static and shared by every test,
 * and the shared AccountService config points at the server until stop() clears the credentials
 * and URL and shuts the server down. Tests that need the shared account sign in themselves, so
 * none depends on another having run first.
 */
package com.mivetix.mod.web;

import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.json.Json;
import com.mivetix.mod.update.UpdateChecker;
import com.mivetix.stubs.web.StandInWebServer;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.*;

/** The mod's web calls and update check against the stand-in web server. */
class StandInWebTest {

    @TempDir
    static Path dir;
    static StandInWebServer server;

    @BeforeAll
    static void start() throws Exception {
        // The release advertises v1.2.0, and the update test expects it reported as 1.2.0.
        Path release = Files.writeString(dir.resolve("release.json"), "{\"latestVersion\":\"v1.2.0\",\"changelog\":\"x\"}");
        server = new StandInWebServer(0, release);
        server.start();
        // The game folder is the temp folder, so the mod writes nothing into the checkout.
        new Minecraft(dir.toFile(), 854, 480);
        // The mod's shared config, pointed at the server.
        AccountService.get().auth().setBaseUrl(server.baseUrl());
    }

    @AfterAll
    static void stop() {
        AccountService.get().auth().setCredentials("", "", "");
        AccountService.get().auth().setBaseUrl(null);
        server.stop();
    }

    private static WebApi.ApiResponse signIn(WebApi api, String password) {
        // join blocks for the reply. A wrong password still completes normally, as a non-2xx
        // ApiResponse.
        return api.login("alex", password).join();
    }

    /** Signs the mod's shared account in with a fresh token. */
    private static void signInShared() {
        WebApi.ApiResponse res = signIn(WebApi.get(), "alex-pass");
        AccountService.get().auth().setCredentials(res.string("token"), res.string("heroId"), res.string("username"));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 100 tries, about 5 s, then fails with "timed out" if the
        // condition still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    @Test
    void signInSucceedsAndRefusesAWrongPassword() {
        // A separate AuthConfig with its own file keeps this sign-in away from the shared account.
        AuthConfig auth = new AuthConfig(dir.resolve("auth.json").toFile());
        auth.setBaseUrl(server.baseUrl());
        WebApi api = new WebApi(auth);

        WebApi.ApiResponse ok = signIn(api, "alex-pass");
        assertTrue(ok.ok());
        assertFalse(ok.string("token").isBlank());
        assertEquals("alex", ok.string("username"));
        auth.setCredentials(ok.string("token"), ok.string("heroId"), ok.string("username"));
        assertEquals("alex", Json.getString(Json.getObject(api.me().join().body(), "user"), "username", ""));

        WebApi.ApiResponse refused = signIn(api, "wrong");
        assertFalse(refused.ok());
        // The message comes from the 401 body, or else from the status, so it is never blank.
        assertEquals(401, refused.status());
        assertFalse(refused.errorMessage().isBlank());
    }

    @Test
    void cloudSyncRoundTrip() throws Exception {
        signInShared();
        SettingsManager settings = SettingsManager.get();
        CloudSyncService sync = CloudSyncService.get();
        settings.setString("visuals.zoom_level", "7.5");
        sync.pushNow("test");
        await(() -> sync.lastStatus().startsWith("Synced"));
        assertTrue(server.syncData("alex", "SETTINGS").contains("7.5"));

        // A fresh client: other local value, no applied marker, a new sign-in.
        settings.setString("visuals.zoom_level", "2.0");
        // With the marker cleared, initialPull replaces the local 2.0 with the stored 7.5.
        settings.resetKey(CloudSyncService.KEY_LAST_APPLIED);
        signInShared();
        sync.initialPull();
        await(() -> sync.lastStatus().equals("Settings restored from cloud"));
        assertEquals("7.5", settings.getString("visuals.zoom_level", ""));
    }

    @Test
    void planReadsFree() {
        signInShared();
        // Both the map that refreshPlan returns and the cached planId read free.
        assertEquals("free", PlanService.get().refreshPlan().join().get("plan"));
        assertEquals("free", PlanService.get().planId());
    }

    @Test
    void updateCheckFindsANewerVersionOnly() {
        UpdateChecker older = new UpdateChecker("1.1.9", server.updateUrl());
        // 1.1.9 is older than 1.2.0, so an update is offered. At the same version the check still
        // completes with a result but offers no update.
        assertEquals("1.2.0", older.checkForUpdate().join().latestVersion());
        assertTrue(older.isUpdateAvailable());

        UpdateChecker same = new UpdateChecker("1.2.0", server.updateUrl());
        assertNotNull(same.checkForUpdate().join());
        assertFalse(same.isUpdateAvailable());
    }
}
