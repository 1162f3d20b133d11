package com.mivetix.core.accounts;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

/**
 * The local store of player profiles, by hero id (e.g. "player_steve").
 *
 * <p>Setting a field replaces the stored profile with a copy that has the new value and a new
 * update time. Changes to a profile that does not exist are ignored with a warning.
 */
public class ProfileManager {

    private static final Logger log = LoggerFactory.getLogger(ProfileManager.class);

    /** Version of the profile layout written into new profiles. */
    private static final int SCHEMA_VERSION = 1;

    /**
     * A player profile.
     *
     * @param heroId          unique id, e.g. "player_steve"
     * @param username        player name
     * @param displayName     name shown to others
     * @param email           e-mail address, may be null
     * @param avatar          avatar reference, may be null
     * @param mfaEnabled      whether two-factor sign-in is on
     * @param bannerUrl       banner image, may be null
     * @param biography       text about the player
     * @param accentColor     profile colour such as "#7C3AED", may be null
     * @param privacySettings privacy switches by name
     * @param statistics      counters by name
     * @param badges          badge labels in the order they were given
     * @param extensionData   extra values by name
     * @param createdAt       creation time, epoch ms
     * @param updatedAt       last change, epoch ms
     * @param schemaVersion   layout version
     */
    public record HeroProfile(String heroId, String username, String displayName, String email, String avatar,
                              boolean mfaEnabled, String bannerUrl, String biography, String accentColor,
                              Map<String, Boolean> privacySettings, Map<String, Long> statistics,
                              List<String> badges, Map<String, String> extensionData, long createdAt,
                              long updatedAt, int schemaVersion) {

        /** Copies the collections; null gives an empty one. */
        public HeroProfile {
            privacySettings = privacySettings == null ? Map.of() : Map.copyOf(privacySettings);
            statistics = statistics == null ? Map.of() : Map.copyOf(statistics);
            badges = badges == null ? List.of() : List.copyOf(badges);
            extensionData = extensionData == null ? Map.of() : Map.copyOf(extensionData);
        }

        /**
         * Creates a new profile with an empty biography, no badges or statistics, created now.
         */
        public static HeroProfile create(String heroId, String username, String displayName, String email,
                                         String avatar, boolean mfaEnabled) {
            long now = System.currentTimeMillis();
            return new HeroProfile(heroId, username, displayName, email, avatar, mfaEnabled, null, "", null,
                    Map.of(), Map.of(), List.of(), Map.of(), now, now, SCHEMA_VERSION);
        }
    }

    private final Map<String, HeroProfile> profiles = new ConcurrentHashMap<>();

    /**
     * Creates an empty store.
     */
    public ProfileManager() {
    }

    /**
     * Returns the profile with this id, or null when there is none.
     */
    public HeroProfile getProfile(String heroId) {
        return heroId == null ? null : profiles.get(heroId);
    }

    /**
     * Stores a new profile; an existing profile with the same id is kept and the new one ignored.
     */
    public void createProfile(HeroProfile profile) {
        if (profiles.putIfAbsent(profile.heroId(), profile) != null) {
            log.warn("Profile {} already exists", profile.heroId());
        }
    }

    /**
     * Replaces a stored profile.
     */
    public void updateProfile(String heroId, HeroProfile profile) {
        if (profiles.computeIfPresent(heroId, (id, old) -> profile) == null) {
            log.warn("Cannot update missing profile {}", heroId);
        }
    }

    /**
     * Returns the biography, or null without a profile.
     */
    public String getBiography(String heroId) {
        HeroProfile profile = getProfile(heroId);
        return profile == null ? null : profile.biography();
    }

    /**
     * Sets the biography.
     */
    public void setBiography(String heroId, String biography) {
        change(heroId, p -> new HeroProfile(p.heroId(), p.username(), p.displayName(), p.email(), p.avatar(),
                p.mfaEnabled(), p.bannerUrl(), biography, p.accentColor(), p.privacySettings(), p.statistics(),
                p.badges(), p.extensionData(), p.createdAt(), now(), p.schemaVersion()));
    }

    /**
     * Returns the accent colour, or null when unset or without a profile.
     */
    public String getAccentColor(String heroId) {
        HeroProfile profile = getProfile(heroId);
        return profile == null ? null : profile.accentColor();
    }

    /**
     * Sets the accent colour, e.g. "#7C3AED".
     */
    public void setAccentColor(String heroId, String accentColor) {
        change(heroId, p -> new HeroProfile(p.heroId(), p.username(), p.displayName(), p.email(), p.avatar(),
                p.mfaEnabled(), p.bannerUrl(), p.biography(), accentColor, p.privacySettings(), p.statistics(),
                p.badges(), p.extensionData(), p.createdAt(), now(), p.schemaVersion()));
    }

    /**
     * Returns the banner, or null when unset or without a profile.
     */
    public String getBanner(String heroId) {
        HeroProfile profile = getProfile(heroId);
        return profile == null ? null : profile.bannerUrl();
    }

    /**
     * Returns the badges, empty without a profile.
     */
    public List<String> getBadges(String heroId) {
        HeroProfile profile = getProfile(heroId);
        return profile == null ? List.of() : profile.badges();
    }

    /**
     * Gives a badge; a badge the profile already has is not added twice.
     */
    public void addBadge(String heroId, String badge) {
        change(heroId, p -> {
            if (p.badges().contains(badge)) {
                return p;
            }
            List<String> badges = new ArrayList<>(p.badges());
            badges.add(badge);
            return new HeroProfile(p.heroId(), p.username(), p.displayName(), p.email(), p.avatar(),
                    p.mfaEnabled(), p.bannerUrl(), p.biography(), p.accentColor(), p.privacySettings(),
                    p.statistics(), badges, p.extensionData(), p.createdAt(), now(), p.schemaVersion());
        });
    }

    /**
     * Returns the statistics, empty without a profile.
     */
    public Map<String, Long> getStatistics(String heroId) {
        HeroProfile profile = getProfile(heroId);
        return profile == null ? Map.of() : profile.statistics();
    }

    /**
     * Sets one statistic.
     */
    public void setStatistic(String heroId, String key, long value) {
        change(heroId, p -> {
            Map<String, Long> statistics = new LinkedHashMap<>(p.statistics());
            statistics.put(key, value);
            return new HeroProfile(p.heroId(), p.username(), p.displayName(), p.email(), p.avatar(),
                    p.mfaEnabled(), p.bannerUrl(), p.biography(), p.accentColor(), p.privacySettings(),
                    statistics, p.badges(), p.extensionData(), p.createdAt(), now(), p.schemaVersion());
        });
    }

    private void change(String heroId, UnaryOperator<HeroProfile> update) {
        if (heroId == null || profiles.computeIfPresent(heroId, (id, p) -> update.apply(p)) == null) {
            log.warn("Cannot change missing profile {}", heroId);
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
