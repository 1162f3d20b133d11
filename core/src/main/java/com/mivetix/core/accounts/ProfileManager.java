/*
 * Keeps player profiles in a concurrent map keyed by hero id and, when given a file, mirrors them
 * to a properties file. Every change goes through an atomic compute on the map. Only a change that
 * reached a stored profile triggers save, which rewrites the whole file from the current map. The
 * constructor runs load once before any other call, so saved profiles are present from the start.
 * Profiles are immutable records, so each setter builds a replacement that keeps createdAt and
 * stamps a new updatedAt.
 */
package com.mivetix.core.accounts;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

/**
 * The local store of player profiles, by hero id (e.g. "player_steve").
 *
 * <p>Setting a field replaces the stored profile with a copy that has the new value and a new
 * update time. Changes to a profile that does not exist are ignored with a warning.
 *
 * <p>Built with a file, the store reads the profiles saved there and writes them all again after
 * each change, as properties {@code profile.<n>.<field>}; maps as {@code profile.<n>.privacy.<name>},
 * {@code .stat.<name>} and {@code .ext.<name>}, badges as {@code profile.<n>.badge.<i>}.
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
            // Map.copyOf and List.copyOf throw NullPointerException on a null key, value or
            // element, so a null badge or statistic name cannot be stored. The copies are
            // unmodifiable, so getters can hand them out directly.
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
            // A new profile has no banner or accent colour (null, so save writes no key for them)
            // and an empty, non-null biography.
            return new HeroProfile(heroId, username, displayName, email, avatar, mfaEnabled, null, "", null,
                    Map.of(), Map.of(), List.of(), Map.of(), now, now, SCHEMA_VERSION);
        }
    }

    /**
     * Holds one immutable profile per hero id; ConcurrentHashMap rejects null keys.
     */
    private final Map<String, HeroProfile> profiles = new ConcurrentHashMap<>();
    /**
     * Null means memory only: save returns at once and load reads nothing.
     */
    private final Path file;

    /**
     * Creates an empty store, kept in memory only.
     */
    public ProfileManager() {
        this(null);
    }

    /**
     * Creates a store kept in a file and reads the profiles saved there.
     *
     * @param file the profiles file (it and its folder are made on the first change); null keeps
     *             the profiles in memory only
     */
    public ProfileManager(Path file) {
        this.file = file;
        load();
    }

    /**
     * Returns the profile with this id, or null when there is none.
     */
    public HeroProfile getProfile(String heroId) {
        // A null id returns null instead of reaching the map, which would throw.
        return heroId == null ? null : profiles.get(heroId);
    }

    /**
     * Stores a new profile; an existing profile with the same id is kept and the new one ignored.
     */
    public void createProfile(HeroProfile profile) {
        // putIfAbsent is atomic, so two creators racing with one id leave exactly one profile, and
        // only the winner writes the file.
        if (profiles.putIfAbsent(profile.heroId(), profile) != null) {
            log.warn("Profile {} already exists", profile.heroId());
        } else {
            save();
        }
    }

    /**
     * Replaces a stored profile.
     */
    public void updateProfile(String heroId, HeroProfile profile) {
        // computeIfPresent swaps the value only when the id is already stored and returns the new
        // profile, so a missing id gives null and nothing is saved.
        if (profiles.computeIfPresent(heroId, (id, old) -> profile) == null) {
            log.warn("Cannot update missing profile {}", heroId);
        } else {
            save();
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
        // Keeps createdAt and every other field, and stamps updatedAt with the current time.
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
            // Returning the same profile keeps updatedAt unchanged, but change still counts it as
            // a change and saves.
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
            // A mutable copy is needed because the stored map is unmodifiable; an existing key is
            // overwritten.
            Map<String, Long> statistics = new LinkedHashMap<>(p.statistics());
            statistics.put(key, value);
            return new HeroProfile(p.heroId(), p.username(), p.displayName(), p.email(), p.avatar(),
                    p.mfaEnabled(), p.bannerUrl(), p.biography(), p.accentColor(), p.privacySettings(),
                    statistics, p.badges(), p.extensionData(), p.createdAt(), now(), p.schemaVersion());
        });
    }

    private void change(String heroId, UnaryOperator<HeroProfile> update) {
        // The update runs inside computeIfPresent, atomically for that id, so two setters on one
        // profile never lose each other's field. The update must not touch the profiles map
        // itself.
        if (heroId == null || profiles.computeIfPresent(heroId, (id, p) -> update.apply(p)) == null) {
            log.warn("Cannot change missing profile {}", heroId);
        } else {
            save();
        }
    }

    /**
     * Synchronized so that concurrent changes write the file one at a time. Each call writes a
     * full snapshot of the map, so the last save to finish wins.
     */
    private synchronized void save() {
        if (file == null) {
            return;
        }
        Properties out = new Properties();
        int n = 0;
        for (HeroProfile p : profiles.values()) {
            // Numbers run 0, 1, 2 in the map's iteration order and may differ between saves; the
            // second profile written gets keys such as profile.1.username.
            String k = "profile." + n++ + ".";
            put(out, k + "heroId", p.heroId());
            put(out, k + "username", p.username());
            put(out, k + "displayName", p.displayName());
            put(out, k + "email", p.email());
            put(out, k + "avatar", p.avatar());
            put(out, k + "mfaEnabled", String.valueOf(p.mfaEnabled()));
            put(out, k + "bannerUrl", p.bannerUrl());
            put(out, k + "biography", p.biography());
            put(out, k + "accentColor", p.accentColor());
            // Each map or list entry becomes its own key; for example, a statistic kills = 12 is
            // written as profile.0.stat.kills=12.
            p.privacySettings().forEach((name, on) -> put(out, k + "privacy." + name, String.valueOf(on)));
            p.statistics().forEach((name, value) -> put(out, k + "stat." + name, String.valueOf(value)));
            for (int i = 0; i < p.badges().size(); i++) {
                put(out, k + "badge." + i, p.badges().get(i));
            }
            p.extensionData().forEach((name, value) -> put(out, k + "ext." + name, value));
            put(out, k + "createdAt", String.valueOf(p.createdAt()));
            put(out, k + "updatedAt", String.valueOf(p.updatedAt()));
            put(out, k + "schemaVersion", String.valueOf(p.schemaVersion()));
        }
        try {
            // A bare file name has no parent, so no folder is made.
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            try (Writer writer = Files.newBufferedWriter(file)) {
                // Properties.store escapes keys and values and writes the comment line and a
                // timestamp line at the top.
                out.store(writer, "MiveTix profiles");
            }
        } catch (IOException e) {
            // The in-memory change stays even when writing fails, and the file lags until the next
            // successful save.
            log.warn("Failed to save profiles to {}", file, e);
        }
    }

    /** A null value is left out, and reads back as null. */
    private static void put(Properties out, String key, String value) {
        // Null must be skipped because Properties rejects null values; load then gets null back
        // from getProperty.
        if (value != null) {
            out.setProperty(key, value);
        }
    }

    private void load() {
        // A missing file is the normal first run and leaves the store empty.
        if (file == null || !Files.isRegularFile(file)) {
            return;
        }
        Properties in = new Properties();
        try (Reader reader = Files.newBufferedReader(file)) {
            in.load(reader);
            // Reads profiles 0, 1, 2 and stops at the first number without a heroId key, so
            // numbering must be contiguous from 0, as save writes it.
            for (int n = 0; in.getProperty("profile." + n + ".heroId") != null; n++) {
                try {
                    String k = "profile." + n + ".";
                    // Fresh maps for each profile, filled by scanning every key in the file for
                    // this profile's prefix.
                    Map<String, Boolean> privacy = new LinkedHashMap<>();
                    Map<String, Long> statistics = new LinkedHashMap<>();
                    Map<String, String> extensions = new LinkedHashMap<>();
                    for (String key : in.stringPropertyNames()) {
                        // For k = "profile.1.", the key profile.1.stat.kills gives the name
                        // stat.kills. Keys of other profiles match no branch, and profile.10.x is
                        // not taken because its prefix is profile.10.
                        String name = key.startsWith(k) ? key.substring(k.length()) : "";
                        String value = in.getProperty(key);
                        if (name.startsWith("privacy.")) {
                            privacy.put(name.substring("privacy.".length()), Boolean.parseBoolean(value));
                        } else if (name.startsWith("stat.")) {
                            // A non-number here throws NumberFormatException, which the inner
                            // catch turns into dropping only this profile.
                            statistics.put(name.substring("stat.".length()), Long.parseLong(value));
                        } else if (name.startsWith("ext.")) {
                            extensions.put(name.substring("ext.".length()), value);
                        }
                    }
                    List<String> badges = new ArrayList<>();
                    // Badges are read from index 0 up to the first gap, so they keep their saved
                    // order.
                    for (int i = 0; in.getProperty(k + "badge." + i) != null; i++) {
                        badges.add(in.getProperty(k + "badge." + i));
                    }
                    // Missing timestamps read as 0 and a missing schema version as the current
                    // one. A missing mfaEnabled reads as false, because parseBoolean(null) is
                    // false.
                    HeroProfile profile = new HeroProfile(in.getProperty(k + "heroId"), in.getProperty(k + "username"),
                            in.getProperty(k + "displayName"), in.getProperty(k + "email"), in.getProperty(k + "avatar"),
                            Boolean.parseBoolean(in.getProperty(k + "mfaEnabled")), in.getProperty(k + "bannerUrl"),
                            in.getProperty(k + "biography"), in.getProperty(k + "accentColor"), privacy, statistics,
                            badges, extensions, Long.parseLong(in.getProperty(k + "createdAt", "0")),
                            Long.parseLong(in.getProperty(k + "updatedAt", "0")),
                            Integer.parseInt(in.getProperty(k + "schemaVersion", String.valueOf(SCHEMA_VERSION))));
                    // If a heroId repeats in the file, the later entry is kept.
                    profiles.put(profile.heroId(), profile);
                } catch (RuntimeException e) {
                    // The loop goes on, so one bad profile does not lose the rest.
                    log.warn("Failed to read profile {} from {}", n, file, e);
                }
            }
            log.info("Loaded {} profiles from {}", profiles.size(), file);
        } catch (IOException | RuntimeException e) {
            // Covers unreadable files and malformed escapes from Properties.load; profiles already
            // read stay loaded.
            log.warn("Failed to read profiles from {}", file, e);
        }
    }

    /**
     * Wall-clock time in epoch ms, the unit that createdAt and updatedAt use.
     */
    private static long now() {
        return System.currentTimeMillis();
    }
}
