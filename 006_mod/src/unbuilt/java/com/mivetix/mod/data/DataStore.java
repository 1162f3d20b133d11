/*
 * Holds string settings in a static concurrent map; init fills dataDir from
 * class_310.method_1551().field_1697 and loads saved properties, and save and load do nothing
 * until init has set dataDir.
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

import net.minecraft.class_310;

/**
 * This is a static in-memory key/value map. It reaches config/mivetix/data.properties only when
 * save() is called.
 */
public class DataStore {
    private static final Logger log = LoggerFactory.getLogger(DataStore.class);
    private static final Map<String, String> store = new ConcurrentHashMap<>();
    private static File dataDir;

    public static void init() {
        try {
            // If this lookup throws, the catch below logs it and dataDir stays null, so later save
            // and load calls return at once.
            File gameDir = class_310.method_1551().field_1697;
            dataDir = new File(gameDir, "config/mivetix");
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }
            // Entries from the file overwrite matching keys already in memory, and keys that exist
            // only in memory are kept.
            load();
            log.info("DataStore initialized at {}", dataDir.getAbsolutePath());
        } catch (Exception e) {
            log.error("Failed to initialize DataStore", e);
        }
    }

    /**
     * ConcurrentHashMap rejects nulls, so a null key or value throws NullPointerException.
     */
    public static void put(String key, String value) {
        store.put(key, value);
    }

    public static String get(String key, String defaultValue) {
        return store.getOrDefault(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String val = store.get(key);
        // Any stored text other than "true", ignoring case, gives false rather than the default;
        // for example "yes" gives false.
        return val != null ? Boolean.parseBoolean(val) : defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        String val = store.get(key);
        if (val == null) return defaultValue;
        try {
            // For example "12" gives 12, while "1.5" or " 7" fall back to the default.
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void save() {
        if (dataDir == null) return;
        try {
            Properties props = new Properties();
            for (Map.Entry<String, String> entry : store.entrySet()) {
                props.setProperty(entry.getKey(), entry.getValue());
            }
            File file = new File(dataDir, "data.properties");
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
            for (String key : props.stringPropertyNames()) {
                store.put(key, props.getProperty(key));
            }
        } catch (Exception e) {
            log.error("Failed to load data", e);
        }
    }

    /**
     * Only memory is emptied; the file keeps its entries until the next save rewrites it.
     */
    public static void clear() {
        store.clear();
    }

    public static Map<String, String> getAll() {
        // Returns an unmodifiable snapshot, so later puts do not show up in it and callers cannot
        // change the store through it.
        return Map.copyOf(store);
    }
}
