package com.mivetix.mod.feature.perfstats;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.config.SettingsManager;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Performance presets plus a user-tuned {@code custom} profile.
 *
 * <h2>Design</h2>
 * A profile is five values: an FPS cap, a render-distance multiplier, a particle
 * reduction level, plus two toggles (entity culling and FPS optimizer).
 * <ul>
 *   <li><b>fpsLimit</b>: written to {@code performance.fps_limit}.</li>
 *   <li><b>renderDistanceMultiplier</b>: written to
 *       {@code performance.render_distance_multiplier}.</li>
 *   <li><b>particleLevel</b>: written to {@code performance.particle_reduction};
 *       any value above 0 enables the particle reducer.</li>
 *   <li><b>entityCulling</b> / <b>fpsOptimizer</b>: on/off for the matching
 *       {@link PerformanceManager} flags.</li>
 * </ul>
 *
 * <p>Legacy ids ({@code performance}, {@code balanced}, {@code quality}) are
 * mapped to the current presets in {@link #byId(String)}.
 */
public final class PerformanceProfiles {

    private static final Logger log = LoggerFactory.getLogger(PerformanceProfiles.class);

    /**
     * Immutable performance preset.
     *
     * @param id                       stable identifier persisted to config
     * @param name                     human-readable label
     * @param description              one-line explanation shown in the UI
     * @param fpsLimit                 target FPS cap
     * @param renderDistanceMultiplier multiplier applied to client render distance
     * @param particleLevel            particle reduction level, 0 = no reduction
     * @param entityCulling            whether entity culling is enabled
     * @param fpsOptimizer             whether FPS-specific optimizations are on
     */
    public record Profile(
            String id,
            String name,
            String description,
            int fpsLimit,
            float renderDistanceMultiplier,
            int particleLevel,
            boolean entityCulling,
            boolean fpsOptimizer) {}

    /**
     * Ordered: highest FPS / lowest visuals first, through to Ultra (best
     * visuals) last.
     */
    public static final List<Profile> PROFILES = List.of(
            new Profile("ultra_low", "Ultra Low", "Maximum framerate, minimum visuals",
                    /*fpsLimit*/ 60,  /*renderDistMul*/ 0.50f, /*particles*/ 3, /*culling*/ true,  /*optimizer*/ true),
            new Profile("low", "Low", "Smooth on low-spec hardware",
                    /*fpsLimit*/ 90,  /*renderDistMul*/ 0.75f, /*particles*/ 3, /*culling*/ true,  /*optimizer*/ true),
            new Profile("medium", "Medium", "Recommended defaults",
                    /*fpsLimit*/ 160, /*renderDistMul*/ 1.00f, /*particles*/ 1, /*culling*/ true,  /*optimizer*/ false),
            new Profile("high", "High", "Visuals first",
                    /*fpsLimit*/ 260, /*renderDistMul*/ 1.25f, /*particles*/ 0, /*culling*/ false, /*optimizer*/ false),
            new Profile("ultra", "Ultra", "Eye candy beyond stock",
                    /*fpsLimit*/ 300, /*renderDistMul*/ 1.50f, /*particles*/ 0, /*culling*/ false, /*optimizer*/ false)
    );

    /**
     * Legacy ids mapped to the current presets, so stored
     * {@code performance} / {@code balanced} / {@code quality} entries still resolve.
     */
    private static final Map<String, String> LEGACY_ALIASES = Map.of(
            "performance", "ultra_low",
            "balanced",    "medium",
            "quality",     "high"
    );

    /** Reserved id for user-tuned settings. */
    public static final String CUSTOM_ID = "custom";

    // ----- persisted "custom" profile keys (local only) ---------------------
    private static final String CUSTOM_PREFIX = "performance.custom.";
    private static final String KEY_CUSTOM_NAME = CUSTOM_PREFIX + "name";
    private static final String KEY_CUSTOM_FPS = CUSTOM_PREFIX + "fps_limit";
    private static final String KEY_CUSTOM_RD = CUSTOM_PREFIX + "render_distance_multiplier";
    private static final String KEY_CUSTOM_PARTICLES = CUSTOM_PREFIX + "particle_level";
    private static final String KEY_CUSTOM_CULLING = CUSTOM_PREFIX + "entity_culling";
    private static final String KEY_CUSTOM_OPTIMIZER = CUSTOM_PREFIX + "fps_optimizer";
    private static final String KEY_CUSTOM_DESCRIPTION = CUSTOM_PREFIX + "description";
    private static final String KEY_CUSTOM_SAVED = CUSTOM_PREFIX + "saved";

    private PerformanceProfiles() {}

    /**
     * Normalises the id (trim, lower-case in the root locale) and maps legacy aliases before
     * matching. Null, empty, "custom" and any unknown id all fall through to the custom profile,
     * so this never returns null.
     */
    public static Profile byId(String id) {
        String normalized = id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
        String resolved = LEGACY_ALIASES.getOrDefault(normalized, normalized);
        for (Profile p : PROFILES) {
            if (p.id().equals(resolved)) return p;
        }
        return customProfile();
    }

    /**
     * Uses the same normalisation as byId. The custom profile is not in PROFILES, so it and any
     * unknown id give -1, and callers must handle that.
     */
    public static int indexOf(String id) {
        String normalized = id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
        String resolved = LEGACY_ALIASES.getOrDefault(normalized, normalized);
        for (int i = 0; i < PROFILES.size(); i++) {
            if (PROFILES.get(i).id().equals(resolved)) return i;
        }
        return -1;
    }

    /** Currently-active preset id, defaulting to Medium when unset. */
    public static String currentId() {
        return SettingsManager.get().getString("performance.profile", "medium");
    }

    public static Profile current() {
        return byId(currentId());
    }

    /** Returns the user's saved custom profile, or built-in custom defaults when none is saved. */
    public static Profile customProfile() {
        SettingsManager sm = SettingsManager.get();
        // Until saveCustom has run, the built-in defaults are returned even if some custom keys
        // already exist.
        if (!sm.getBoolean(KEY_CUSTOM_SAVED, false)) {
            return new Profile(CUSTOM_ID, "Custom", "Manually tuned",
                    260, 1.0f, 0, false, false);
        }
        return new Profile(
                CUSTOM_ID,
                sm.getString(KEY_CUSTOM_NAME, "Custom"),
                sm.getString(KEY_CUSTOM_DESCRIPTION, "Manually tuned"),
                sm.getInt(KEY_CUSTOM_FPS, 260),
                sm.getFloat(KEY_CUSTOM_RD, 1.0f),
                sm.getInt(KEY_CUSTOM_PARTICLES, 0),
                sm.getBoolean(KEY_CUSTOM_CULLING, false),
                sm.getBoolean(KEY_CUSTOM_OPTIMIZER, false));
    }

    /** Persist custom profile settings locally. */
    public static void saveCustom(Profile profile) {
        if (profile == null) return;
        SettingsManager sm = SettingsManager.get();
        // This flag makes customProfile read the stored keys instead of the defaults.
        sm.setString(KEY_CUSTOM_SAVED, "true");
        sm.setString(KEY_CUSTOM_NAME, profile.name());
        sm.setString(KEY_CUSTOM_DESCRIPTION, profile.description());
        sm.setInt(KEY_CUSTOM_FPS, profile.fpsLimit());
        sm.setFloat(KEY_CUSTOM_RD, profile.renderDistanceMultiplier());
        sm.setInt(KEY_CUSTOM_PARTICLES, profile.particleLevel());
        sm.setBoolean(KEY_CUSTOM_CULLING, profile.entityCulling());
        sm.setBoolean(KEY_CUSTOM_OPTIMIZER, profile.fpsOptimizer());
        // Saves once, after every key has been written.
        sm.save();
        log.info("Saved custom performance profile '{}'", profile.name());
    }

    /** Snapshot current live settings as the custom profile. */
    public static Profile snapshotCurrentAsCustom(String name, String description) {
        SettingsManager sm = SettingsManager.get();
        Profile p = new Profile(
                CUSTOM_ID,
                name == null || name.isBlank() ? "Custom" : name.trim(),
                description == null || description.isBlank() ? "Saved from current settings" : description.trim(),
                sm.getInt("performance.fps_limit", 260),
                sm.getFloat("performance.render_distance_multiplier", 1.0f),
                sm.getInt("performance.particle_reduction", 0),
                sm.getBoolean("performance.entity_culling", false),
                sm.getBoolean("performance.fps_optimizer", false));
        // saveCustom saves by itself, but the profile id written next needs a second save.
        saveCustom(p);
        sm.setString("performance.profile", CUSTOM_ID);
        sm.save();
        return p;
    }

    /** Apply saved custom profile as the active settings. */
    public static void applyCustom() {
        Profile p = customProfile();
        SettingsManager sm = SettingsManager.get();
        sm.setString("performance.profile", CUSTOM_ID);
        sm.setInt("performance.fps_limit", p.fpsLimit());
        sm.setFloat("performance.render_distance_multiplier", p.renderDistanceMultiplier());
        sm.setInt("performance.particle_reduction", p.particleLevel());
        sm.setBoolean("performance.entity_culling", p.entityCulling());
        sm.setBoolean("performance.fps_optimizer", p.fpsOptimizer());
        // The manager only gets on/off. Any level above 0 enables the reducer, and the level
        // number stays in the setting.
        PerformanceManager.setParticleReduction(p.particleLevel() > 0);
        PerformanceManager.setEntityCulling(p.entityCulling());
        PerformanceManager.setFpsOptimizer(p.fpsOptimizer());
        sm.save();
    }

    /**
     * Apply a preset by writing all five underlying settings and then push the
     * particle, entity-culling and FPS-optimizer flags into their managers.
     * The custom profile is ignored here; use {@link #applyCustom()}.
     */
    public static void apply(Profile profile) {
        // Null and the custom profile are ignored; custom values only go live through applyCustom.
        if (profile == null || CUSTOM_ID.equals(profile.id())) return;
        SettingsManager sm = SettingsManager.get();
        sm.setString("performance.profile", profile.id());
        sm.setInt("performance.fps_limit", profile.fpsLimit());
        sm.setFloat("performance.render_distance_multiplier", profile.renderDistanceMultiplier());
        sm.setInt("performance.particle_reduction", profile.particleLevel());
        sm.setBoolean("performance.entity_culling", profile.entityCulling());
        sm.setBoolean("performance.fps_optimizer", profile.fpsOptimizer());

        PerformanceManager.setParticleReduction(profile.particleLevel() > 0);
        PerformanceManager.setEntityCulling(profile.entityCulling());
        PerformanceManager.setFpsOptimizer(profile.fpsOptimizer());
        sm.save();
    }

    /** Applies the preset resolved from the given id. */
    public static void apply(String profileId) {
        // byId never returns null. An unknown id or "custom" resolves to the custom profile, which
        // apply(Profile) skips, so nothing is written for it.
        Profile p = byId(profileId);
        apply(p);
        if (p != null && !CUSTOM_ID.equals(p.id()) && profileId != null) {
            // When the caller passed a legacy id, persist that id as given.
            String normalized = profileId.trim().toLowerCase(Locale.ROOT);
            // apply wrote the current id, for example "medium" for "balanced". This overwrites it
            // with the legacy id, which byId still resolves to the same preset.
            if (!normalized.isEmpty() && LEGACY_ALIASES.containsKey(normalized)) {
                SettingsManager sm = SettingsManager.get();
                sm.setString("performance.profile", normalized);
                sm.save();
            }
        }
    }

    /**
     * Sets the profile id to {@link #CUSTOM_ID} if any raw performance setting has
     * drifted from the current profile.
     */
    public static void markCustomIfModified() {
        Profile current = current();
        // The custom profile has no preset to drift from.
        if (CUSTOM_ID.equals(current.id())) return;

        SettingsManager sm = SettingsManager.get();
        // The fallbacks never match: -1 for the numbers and the negated flag for the toggles. So a
        // missing key counts as drift. The multiplier allows 0.01 of slack, so a stored 0.999
        // still matches 1.0.
        boolean same = sm.getInt("performance.fps_limit", -1) == current.fpsLimit()
                && Math.abs(sm.getFloat("performance.render_distance_multiplier", -1f)
                    - current.renderDistanceMultiplier()) < 0.01f
                && sm.getInt("performance.particle_reduction", -1) == current.particleLevel()
                && sm.getBoolean("performance.entity_culling", !current.entityCulling()) == current.entityCulling()
                && sm.getBoolean("performance.fps_optimizer", !current.fpsOptimizer()) == current.fpsOptimizer();

        if (!same) {
            // Only the setting and the registry value change here; nothing is saved.
            sm.setString("performance.profile", CUSTOM_ID);
            FeatureRegistry.setValue("performance.profile", CUSTOM_ID);
        }
    }
}
