package com.mivetix.core.accounts;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class ProfileManagerTest {

    private final ProfileManager manager = new ProfileManager();

    @Test
    void createKeepsAnExistingProfile() {
        ProfileManager.HeroProfile first = ProfileManager.HeroProfile.create("player_a", "A", "A", null, null, false);
        manager.createProfile(first);

        manager.createProfile(ProfileManager.HeroProfile.create("player_a", "A", "Other", null, null, false));

        assertSame(first, manager.getProfile("player_a"));
    }

    @Test
    void changesUpdateTheStoredProfile() {
        manager.createProfile(ProfileManager.HeroProfile.create("player_a", "A", "A", null, null, false));

        manager.addBadge("player_a", "New Hero");
        manager.addBadge("player_a", "New Hero");
        manager.setStatistic("player_a", "sessions", 3L);
        manager.setAccentColor("player_a", "#7C3AED");

        ProfileManager.HeroProfile profile = manager.getProfile("player_a");
        assertEquals(List.of("New Hero"), profile.badges());
        assertEquals(Map.of("sessions", 3L), profile.statistics());
        assertEquals("#7C3AED", profile.accentColor());
    }

    @Test
    void changesToAMissingProfileAreIgnored() {
        manager.setBiography("player_x", "hi");

        assertNull(manager.getProfile("player_x"));
        assertEquals(Map.of(), manager.getStatistics("player_x"));
    }
}
