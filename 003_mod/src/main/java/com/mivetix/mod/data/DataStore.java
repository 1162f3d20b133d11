/*
 * Holds all values in one static map that init fills from the file, so the typed getters read
 * memory and never touch disk. load merges the file into the map and save rewrites the whole file
 * from it. Until init has set dataDir, save and load return at once and values live only in
 * memory.
 */
package com.mivetix.mod.data;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/**
 * A static string key/value store, held in memory and persisted to
 * config/mivetix/data.properties under the game directory. Changes reach disk only when save()
 * is called.
 */
public class DataStore {

    private static final Logger log = LoggerFactory.getLogger(DataStore.class);
    private static final Map<String, String> store = new ConcurrentHashMap<>();
    private static File dataDir;

    public static void init() {
        try {
            File gameDir = Minecraft.getInstance().gameDirectory;
            dataDir = new File(gameDir, "config/mivetix");
            if (!dataDir.exists()) dataDir.mkdirs();
            load();
            log.info("DataStore initialized at {}", dataDir.getAbsolutePath());
        } catch (Exception e) {
            // If the failure happens before dataDir is assigned, dataDir stays null, so later save
            // and load calls do nothing.
            log.error("Failed to initialize DataStore", e);
        }
    }

    public static void put(String key, String value) { store.put(key, value); }

    public static String get(String key, String defaultValue) {
        return store.getOrDefault(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String val = store.get(key);
        // parseBoolean yields true only for "true" in any letter case, so stored text such as
        // "yes" reads as false rather than as the default.
        return val != null ? Boolean.parseBoolean(val) : defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        String val = store.get(key);
        if (val == null) return defaultValue;
        // A stored value that is not a plain integer or is outside the int range, such as "12a",
        // falls back to defaultValue.
        try { return Integer.parseInt(val); } catch (NumberFormatException e) { return defaultValue; }
    }

    public static void save() {
        if (dataDir == null) return;
        try {
            Properties props = new Properties();
            for (Map.Entry<String, String> entry : store.entrySet()) {
                props.setProperty(entry.getKey(), entry.getValue());
            }
            File file = new File(dataDir, "data.properties");
            // Properties.store writes the header comment and a timestamp comment, then every key,
            // replacing the previous file contents.
            try (FileWriter writer = new FileWriter(file)) {
                props.store(writer, "MiveTix Data");
            }
        } catch (Exception e) {
            log.error("Failed to save data", e);
        }
    }

    public static void load() {
        if (dataDir == null) return;
        try {
            File file = new File(dataDir, "data.properties");
            if (!file.exists()) return;
            Properties props = new Properties();
            try (FileReader reader = new FileReader(file)) {
                props.load(reader);
            }
            // Keys are merged, not replaced: in-memory entries missing from the file survive, and
            // file values overwrite in-memory values with the same key.
            for (String key : props.stringPropertyNames()) {
                store.put(key, props.getProperty(key));
            }
        } catch (Exception e) {
            log.error("Failed to load data", e);
        }
    }

    public static void clear() { store.clear(); }

    /**
     * Map.copyOf returns an unmodifiable snapshot, so later put calls do not show up in a list
     * taken earlier.
     */
    public static Map<String, String> getAll() { return Map.copyOf(store); }
}
