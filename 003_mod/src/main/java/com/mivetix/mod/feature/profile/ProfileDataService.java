/*
 * Provides read and write helpers for the local Hero profile kept in ProfileManager, keyed by an
 * id derived from the username through heroIdFor. ensureProfile creates a starter profile on first
 * use and returns a ProfileView snapshot. The setters recompute the same id and return false when
 * no profile exists yet, so ensureProfile must run first. Themes link an accent color to a
 * general.theme setting value. buildStatistics and the formatting helpers prepare values for the
 * profile UI.
 */
package com.mivetix.mod.feature.profile;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.accounts.ProfileManager;
import com.mivetix.mod.config.SettingsManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Data helpers for the local Hero profile. Values live in
 * {@link ProfileManager} / {@code SettingsManager}.
 */
public final class ProfileDataService {

    private static final Logger log = LoggerFactory.getLogger(ProfileDataService.class);

    /**
     * This is a read-only snapshot for the UI. createdNow is true only on the ensureProfile call
     * that created the profile.
     */
    public record ProfileView(
            String heroId,
            String username,
            String displayName,
            String biography,
            String accentColor,
            String banner,
            List<String> badges,
            Map<String, Long> statistics,
            boolean createdNow) {}

    public record Theme(String id, String name, String accentColor, String settingsTheme) {}

    /**
     * The order matters because themeById falls back to the first entry. settingsTheme is the
     * value written to general.theme, and several themes map onto existing settings themes.
     */
    private static final List<Theme> THEMES = List.of(
        new Theme("purple", "Hero Purple", "#7C3AED", "purple"),
        new Theme("blue", "Ocean Blue", "#3B82F6", "blue"),
        new Theme("emerald", "Emerald", "#22C55E", "default"),
        new Theme("gold", "Legendary Gold", "#FBBF24", "dark"));

    private ProfileDataService() {}

    /** Deterministic player id derived from the username. */
    public static String heroIdFor(String username) {
        // For example, " Steve-42 " becomes "steve42" and then "player_steve42". Names that differ
        // only in case or stripped symbols share one id, and null, blank or all-symbol names all
        // become "player_unknown".
        String safe = username == null ? "" : username.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "");
        if (safe.isEmpty()) safe = "unknown";
        return "player_" + safe;
    }

    /**
     * Ensures a local Hero profile exists for the username, creating a starter one on first use.
     * Safe to call every time the profile is opened.
     */
    public static ProfileView ensureProfile(ProfileManager manager, String username) {
        String heroId = heroIdFor(username);
        // This name is used for a new profile and as the fallback display name and username in the
        // view.
        String safeName = username == null || username.isBlank() ? "Player" : username.trim();
        ProfileManager.HeroProfile existing = manager.getProfile(heroId);
        boolean createdNow = false;
        // A new profile is seeded with the "New Hero" badge, a sessions count of 1 and an empty
        // biography.
        if (existing == null) {
            ProfileManager.HeroProfile created = ProfileManager.HeroProfile.create(
                heroId, safeName, safeName, null, null, false);
            manager.createProfile(created);
            manager.addBadge(heroId, "New Hero");
            manager.setStatistic(heroId, "sessions", 1L);
            manager.setBiography(heroId, "");
            createdNow = true;
            log.info("Created local Hero profile for {}", safeName);
        }
        // viewOf re-reads the profile from the manager, so the view holds the same fields whether
        // the profile was just created or already existed.
        return viewOf(manager, heroId, safeName, createdNow);
    }

    private static ProfileView viewOf(ProfileManager manager, String heroId, String fallbackName, boolean createdNow) {
        ProfileManager.HeroProfile profile = manager.getProfile(heroId);
        // A null or blank stored display name falls back to the username-derived name.
        String displayName = profile == null || profile.displayName() == null || profile.displayName().isBlank()
            ? fallbackName : profile.displayName();
        String username = profile == null || profile.username() == null ? fallbackName : profile.username();
        String bio = manager.getBiography(heroId);
        if (bio == null) bio = "";
        String accent = manager.getAccentColor(heroId);
        // The statistics are wrapped with Map.copyOf, giving an unmodifiable copy that later
        // manager changes do not affect.
        return new ProfileView(
            heroId,
            username,
            displayName,
            bio,
            accent,
            manager.getBanner(heroId),
            manager.getBadges(heroId),
            Map.copyOf(manager.getStatistics(heroId)),
            createdNow);
    }

    public static boolean setDisplayName(ProfileManager manager, String username, String newDisplayName) {
        if (manager == null || newDisplayName == null) return false;
        String trimmed = newDisplayName.trim();
        // A valid display name is 1 to 24 characters after trimming. Anything else is rejected
        // without touching the profile.
        if (trimmed.isEmpty() || trimmed.length() > 24) return false;
        String heroId = heroIdFor(username);
        ProfileManager.HeroProfile existing = manager.getProfile(heroId);
        if (existing == null) return false;
        // The record is rebuilt from the existing fields with only the trimmed display name
        // replaced and the current time passed in the slot after createdAt.
        ProfileManager.HeroProfile updated = new ProfileManager.HeroProfile(
            existing.heroId(), existing.username(), trimmed, existing.email(), existing.avatar(),
            existing.mfaEnabled(), existing.bannerUrl(), existing.biography(), existing.accentColor(),
            existing.privacySettings(), existing.statistics(), existing.badges(), existing.extensionData(),
            existing.createdAt(), System.currentTimeMillis(), existing.schemaVersion());
        manager.updateProfile(heroId, updated);
        return true;
    }

    public static boolean setBiography(ProfileManager manager, String username, String biography) {
        if (manager == null) return false;
        String heroId = heroIdFor(username);
        if (manager.getProfile(heroId) == null) return false;
        // A null biography is stored as an empty string, and all others are trimmed.
        manager.setBiography(heroId, biography == null ? "" : biography.trim());
        return true;
    }

    public static List<Theme> themes() {
        return THEMES;
    }

    public static Theme themeById(String id) {
        String normalized = id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
        for (Theme theme : THEMES) {
            if (theme.id().equals(normalized)) return theme;
        }
        // An unknown or null id falls back to the first theme rather than failing.
        return THEMES.get(0);
    }

    /** Persists the accent color to the profile and applies the matching UI theme. */
    public static void applyTheme(ProfileManager manager, String username, Theme theme, SettingsManager settings) {
        if (manager == null || theme == null) return;
        String heroId = heroIdFor(username);
        // The accent color is written only when a profile exists, but the UI theme setting is
        // applied and saved either way.
        if (manager.getProfile(heroId) != null) {
            manager.setAccentColor(heroId, theme.accentColor());
        }
        if (settings != null) {
            settings.setString("general.theme", theme.settingsTheme());
            settings.save();
        }
    }

    /** Builds a statistics map that only moves forward (monotonic) for a small set of known counters. */
    public static Map<String, Long> buildStatistics(Map<String, Long> stored, long playTimeMs, int sessions,
                                                    int screenshots, int replays, int featureToggles) {
        Map<String, Long> merged = new LinkedHashMap<>();
        if (stored != null) merged.putAll(stored);
        // Each known counter keeps the larger of the stored and passed values, so a stale smaller
        // count never lowers it. For example, stored sessions 5 and passed 3 stay 5. Other stored
        // keys are carried through unchanged, and missing counters are added after them.
        merged.put("playTimeMs", Math.max(playTimeMs, merged.getOrDefault("playTimeMs", 0L)));
        merged.put("sessions", Math.max(sessions, merged.getOrDefault("sessions", 0L)));
        merged.put("screenshots", Math.max(screenshots, merged.getOrDefault("screenshots", 0L)));
        merged.put("replays", Math.max(replays, merged.getOrDefault("replays", 0L)));
        merged.put("featureToggles", Math.max(featureToggles, merged.getOrDefault("featureToggles", 0L)));
        return merged;
    }

    /** Formats an elapsed-millis value as a compact "Hh Mm Ss" string. */
    public static String formatPlayTime(long millis) {
        // Negative input is clamped to zero. For example, 3,725,000 ms is 3725 s, which formats as
        // "1h 2m 5s".
        long totalSeconds = Math.max(0L, millis) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        return hours + "h " + minutes + "m " + seconds + "s";
    }

    public static List<String> badgeChips(List<String> badges) {
        // A null or empty list yields a single placeholder chip. Both branches return a new
        // mutable list that the caller may change.
        if (badges == null || badges.isEmpty()) return new ArrayList<>(List.of("No badges yet"));
        return new ArrayList<>(badges);
    }
}
