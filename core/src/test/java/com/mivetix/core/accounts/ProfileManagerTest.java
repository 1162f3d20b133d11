/*
 * Tests ProfileManager both in memory and backed by a properties file. The file tests write
 * through one manager, then build a second manager over the same path and compare what it loads,
 * so they cover both saving and reading. The in-memory tests check that repeated creates and
 * repeated badges leave the first value.
 */
package com.mivetix.core.accounts;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class ProfileManagerTest {

    private final ProfileManager manager = new ProfileManager();

    @Test
    void createKeepsAnExistingProfile() {
        ProfileManager.HeroProfile first = ProfileManager.HeroProfile.create("player_a", "A", "A", null, null, false);
        manager.createProfile(first);

        manager.createProfile(ProfileManager.HeroProfile.create("player_a", "A", "Other", null, null, false));

        // assertSame checks identity, so the second create, with a different display name, must
        // neither replace nor copy the stored object.
        assertSame(first, manager.getProfile("player_a"));
    }

    @Test
    void changesUpdateTheStoredProfile() {
        manager.createProfile(ProfileManager.HeroProfile.create("player_a", "A", "A", null, null, false));

        manager.addBadge("player_a", "New Hero");
        // The repeated badge must be stored once, as the list assertion below expects.
        manager.addBadge("player_a", "New Hero");
        manager.setStatistic("player_a", "sessions", 3L);
        manager.setAccentColor("player_a", "#7C3AED");

        ProfileManager.HeroProfile profile = manager.getProfile("player_a");
        assertEquals(List.of("New Hero"), profile.badges());
        assertEquals(Map.of("sessions", 3L), profile.statistics());
        assertEquals("#7C3AED", profile.accentColor());
    }

    @Test
    void aStoreWithAFileReadsItsProfilesBackAfterARestart(@TempDir Path dir) {
        // The config/mivetix folders do not exist in the fresh temp dir, so the manager has to
        // create them when writing.
        Path file = dir.resolve("config/mivetix/profiles.properties");
        ProfileManager store = new ProfileManager(file);
        ProfileManager.HeroProfile created = ProfileManager.HeroProfile.create("player_a", "A", "A", null, null, false);
        store.createProfile(created);
        store.updateProfile("player_a", new ProfileManager.HeroProfile("player_a", "A", "Builder Ann", null, null,
                false, null, "", null, Map.of("showStats", false), Map.of(), List.of(), Map.of("note", "x=1"),
                created.createdAt(), created.updatedAt(), created.schemaVersion()));
        // The newline and = here, and the = in x=1, have meaning in properties syntax, so equality
        // after reload shows they survive escaping.
        store.setBiography("player_a", "Bridges: long\nand = high");
        store.addBadge("player_a", "New Hero");
        store.setStatistic("player_a", "sessions", 3L);

        ProfileManager restarted = new ProfileManager(file);

        assertEquals(store.getProfile("player_a"), restarted.getProfile("player_a"));
        assertEquals("Builder Ann", restarted.getProfile("player_a").displayName());
    }

    @Test
    void aProfileThatCannotBeReadLeavesTheOthers(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("profiles.properties");
        // createdAt=soon is not a valid timestamp, so player_a must be skipped, while player_b,
        // with only a hero id, still loads.
        Files.writeString(file, "profile.0.heroId=player_a\nprofile.0.createdAt=soon\nprofile.1.heroId=player_b\n");

        ProfileManager restarted = new ProfileManager(file);

        assertNull(restarted.getProfile("player_a"));
        assertNotNull(restarted.getProfile("player_b"));
    }

    @Test
    void changesToAMissingProfileAreIgnored() {
        manager.setBiography("player_x", "hi");

        assertNull(manager.getProfile("player_x"));
        // An unknown id gives an empty statistics map, not null.
        assertEquals(Map.of(), manager.getStatistics("player_x"));
    }
}
