/*
 * Keeps string settings in a concurrent map that starts from a fixed default table, overlays any
 * values read from a properties file, and pushes each value it stores into FeatureRegistry, as
 * well as each key removed through setString or resetKey. The getters read the stored string and
 * fall back to the default table once a key has been removed. The typed setters turn values into
 * text and route them through setString. The file comes from the constructor or is worked out on
 * first use from the Minecraft game directory. Save writes the whole map back out and then asks
 * FeatureRegistry to save itself.
 */
package com.mivetix.mod.config;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.mod.modmenu.FeatureRegistry;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/**
 * Singleton key/value settings store backed by a Java {@code .properties}
 * file at {@code config/mivetix/settings.properties}.
 *
 * <p>Every constructor seeds the store with {@link #DEFAULTS} and then
 * loads the settings file, if one exists. {@link #get()} lazily creates
 * the shared instance. Every {@link #setString(String, String)}
 * mirrors the entry into the {@link FeatureRegistry} so that the
 * in-game Mod Menu stays in sync.</p>
 */
public final class SettingsManager {

    private static final Logger log = LoggerFactory.getLogger(SettingsManager.class);

    private static final String SETTINGS_FILE = "settings.properties";

    /**
     * Volatile so that the double-checked locking in get() hands other threads a fully constructed
     * instance.
     */
    private static volatile SettingsManager instance;

    public static final String KEY_LANGUAGE              = "general.language";
    public static final String KEY_THEME                 = "general.theme";
    public static final String KEY_FPS_LIMIT             = "performance.fps_limit";
    public static final String KEY_RENDER_DISTANCE_MULTIPLIER = "performance.render_distance_multiplier";
    public static final String KEY_PARTICLE_REDUCTION    = "performance.particle_reduction";
    public static final String KEY_ENTITY_CULLING        = "performance.entity_culling";
    public static final String KEY_FPS_OPTIMIZER         = "performance.fps_optimizer";
    public static final String KEY_ZOOM_LEVEL            = "visuals.zoom_level";
    public static final String KEY_FREELOOK_SENSITIVITY  = "visuals.freelook_sensitivity";
    public static final String KEY_FULLBRIGHT_MODE       = "visuals.fullbright_mode";
    public static final String KEY_CROSSHAIR_STYLE       = "visuals.crosshair_style";
    public static final String KEY_HUD_SCALE             = "hud.scale";
    public static final String KEY_HUD_OPACITY           = "hud.opacity";
    public static final String KEY_HUD_BACKGROUND        = "hud.background_style";
    public static final String KEY_HUD_ELEMENT_SPACING   = "hud.element_spacing";

    /**
     * Map.copyOf makes the table unmodifiable and drops the LinkedHashMap's insertion order, so
     * iteration over DEFAULTS, as in seedDefaults, has no fixed order.
     */
    public static final Map<String, String> DEFAULTS = buildDefaults();

    private static Map<String, String> buildDefaults() {
        var m = new LinkedHashMap<String, String>();
        m.put(KEY_LANGUAGE, "en_US");
        m.put(KEY_THEME, "default");
        m.put(KEY_FPS_LIMIT, "260");
        m.put(KEY_RENDER_DISTANCE_MULTIPLIER, "1.0");
        m.put(KEY_PARTICLE_REDUCTION, "0");
        m.put(KEY_ENTITY_CULLING, "false");
        m.put(KEY_FPS_OPTIMIZER, "false");
        m.put(KEY_ZOOM_LEVEL, "0");
        m.put(KEY_FREELOOK_SENSITIVITY, "1.0");
        m.put(KEY_FULLBRIGHT_MODE, "gamma");
        m.put(KEY_CROSSHAIR_STYLE, "cross");
        m.put(KEY_HUD_SCALE, "1.0");
        m.put(KEY_HUD_OPACITY, "100");
        m.put(KEY_HUD_BACKGROUND, "solid");
        m.put(KEY_HUD_ELEMENT_SPACING, "4");
        return Map.copyOf(m);
    }

    /**
     * ConcurrentHashMap accepts neither null keys nor null values, which is why setString and
     * resetKey remove an entry instead of storing null.
     */
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private File file;

    public SettingsManager() {
        this(null);
    }

    /**
     * Defaults are seeded before load, so keys in the file overwrite them and keys absent from the
     * file keep their defaults; a missing or unreadable file leaves only the defaults.
     */
    public SettingsManager(File file) {
        this.file = file;
        seedDefaults();
        load();
    }

    /**
     * Reading the volatile field into a local keeps the common path to one volatile read. The
     * second check inside the lock stops two threads that both saw null from each building an
     * instance. The shared instance has no explicit file, so its path comes from resolveFile.
     */
    public static SettingsManager get() {
        var local = instance;
        if (local == null) {
            synchronized (SettingsManager.class) {
                local = instance;
                if (local == null) {
                    local = new SettingsManager();
                    instance = local;
                }
            }
        }
        return local;
    }

    /* ---------- Read accessors (fall back to DEFAULTS) ---------- */

    public boolean getBoolean(String key, boolean defaultValue) {
        String val = settings.get(key);
        // Since seedDefaults stores every default, a key is missing only after resetKey or
        // setString(key, null); the default table then wins over the caller's defaultValue.
        if (val == null) {
            String d = DEFAULTS.get(key);
            return d != null ? Boolean.parseBoolean(d) : defaultValue;
        }
        // Case is ignored, so "TRUE" reads as true; any other text such as "yes" or "1" yields the
        // caller's defaultValue rather than the table default.
        if (val.equalsIgnoreCase("true")) return true;
        if (val.equalsIgnoreCase("false")) return false;
        return defaultValue;
    }

    public void setBoolean(String key, boolean value) {
        setString(key, String.valueOf(value));
    }

    public int getInt(String key, int defaultValue) {
        String val = settings.get(key);
        if (val == null) {
            String d = DEFAULTS.get(key);
            if (d != null) {
                try { return Integer.parseInt(d.trim()); } catch (NumberFormatException e) { return defaultValue; }
            }
            return defaultValue;
        }
        // The stored text is trimmed first, so " 4 " gives 4; a non-numeric stored value such as
        // "abc" returns the caller's defaultValue, not the entry in DEFAULTS.
        try { return Integer.parseInt(val.trim()); } catch (NumberFormatException e) { return defaultValue; }
    }

    public void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public float getFloat(String key, float defaultValue) {
        String val = settings.get(key);
        if (val == null) {
            String d = DEFAULTS.get(key);
            if (d != null) {
                try { return Float.parseFloat(d.trim()); } catch (NumberFormatException e) { return defaultValue; }
            }
            return defaultValue;
        }
        try { return Float.parseFloat(val.trim()); } catch (NumberFormatException e) { return defaultValue; }
    }

    public void setFloat(String key, float value) {
        setString(key, String.valueOf(value));
    }

    public String getString(String key, String defaultValue) {
        String val = settings.get(key);
        if (val != null) return val;
        String d = DEFAULTS.get(key);
        return d != null ? d : defaultValue;
    }

    public void setString(String key, String value) {
        if (key == null) return;
        // A null value removes the entry and mirrors null, so later reads fall back to DEFAULTS.
        if (value == null) {
            settings.remove(key);
            mirror(key, null);
            return;
        }
        settings.put(key, value);
        mirror(key, value);
    }

    /**
     * Only checks the map, so a key cleared by resetKey answers false even though the getters
     * still return its default.
     */
    public boolean hasKey(String key) {
        return settings.containsKey(key);
    }

    public void resetKey(String key) {
        if (key == null) return;
        settings.remove(key);
        mirror(key, null);
    }

    public Map<String, String> getAll() {
        return Map.copyOf(settings);
    }

    /* ---------- Persistence ---------- */

    public void save() {
        // With no resolvable file the properties write is skipped, but FeatureRegistry.save below
        // still runs.
        File target = resolveFile();
        if (target != null) {
            try {
                var props = new Properties();
                for (var entry : settings.entrySet()) {
                    props.setProperty(entry.getKey(), entry.getValue());
                }
                File dir = target.getParentFile();
                if (dir != null && !dir.exists()) dir.mkdirs();
                try (var writer = new FileWriter(target)) {
                    props.store(writer, "MiveTix Settings");
                }
                log.info("Saved {} settings", settings.size());
            } catch (Exception e) {
                log.warn("Failed to save settings", e);
            }
        }
        // Best-effort save of the mod-menu feature registry; any failure
        // (including linkage errors) is logged and ignored.
        try {
            FeatureRegistry.save();
        } catch (Throwable t) {
            log.warn("FeatureRegistry save skipped: {}", t.toString());
        }
    }

    public void load() {
        File target = resolveFile();
        if (target == null || !target.exists()) {
            return;
        }
        // The whole file is parsed into props before anything is copied, so a read or parse
        // failure leaves the map unchanged.
        try {
            var props = new Properties();
            try (var reader = new FileReader(target)) {
                props.load(reader);
            }
            for (String key : props.stringPropertyNames()) {
                String value = props.getProperty(key);
                // Keys that are not in DEFAULTS are kept and mirrored as well.
                settings.put(key, value);
                mirror(key, value);
            }
            log.info("Loaded {} settings", settings.size());
        } catch (Exception e) {
            log.warn("Failed to load settings", e);
        }
    }

    /**
     * Drops every key outside DEFAULTS, restores default values, and writes the result to disk at
     * once.
     */
    public void reset() {
        seedDefaults();
        save();
        log.info("Settings reset to defaults");
    }

    /* ---------- Internals ---------- */

    private void seedDefaults() {
        settings.clear();
        settings.putAll(DEFAULTS);
        for (var entry : DEFAULTS.entrySet()) {
            mirror(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Returns the explicit file when one was given. Otherwise it builds
     * config/mivetix/settings.properties under the game directory, creates the folder and caches
     * the path. Any failure while reaching Minecraft leaves the result null, which load and save
     * treat as having no file.
     */
    private File resolveFile() {
        if (file != null) return file;
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.gameDirectory != null) {
                File dir = new File(mc.gameDirectory, "config/mivetix");
                if (!dir.exists()) dir.mkdirs();
                file = new File(dir, SETTINGS_FILE);
            }
        } catch (Throwable ignored) {
            // MC not available -> keep file null.
        }
        return file;
    }

    /**
     * Mirrors a value into the FeatureRegistry. Any failure is ignored
     * so that settings are still recorded locally.
     */
    private static void mirror(String key, String value) {
        try {
            FeatureRegistry.setValue(key, value);
        } catch (Throwable ignored) {
            // Feature registry unavailable; settings are still recorded locally.
        }
    }

}
