/*
 * Keeps one config's values as strings in a sorted map and turns them into typed values only when
 * read, through one shared parse helper. Set, remove, load and reset change the map under the
 * object's lock and then notify listeners after releasing it, so a listener may read the config
 * again. Save and load move the whole map to and from a .properties file, and nothing reaches disk
 * until save is called.
 */
package com.mivetix.core.config;

import com.mivetix.api.config.Config;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A config held as string values and stored as a .properties file. A getter returns its default
 * when the key is missing or its value does not parse; reset clears every value, so each getter
 * falls back to its default. Listeners hear of every set, remove, load and reset.
 */
final class ConfigImpl implements Config {

    private final String name;
    private final String namespace;
    private final Path file;
    /**
     * TreeMap keeps the keys sorted; every read and write of it happens under this object's lock.
     */
    private final Map<String, String> values = new TreeMap<>();
    /**
     * Copy-on-write, so changed() can walk the list while another thread adds a listener; no
     * method removes one.
     */
    private final List<Consumer<Config>> listeners = new CopyOnWriteArrayList<>();

    ConfigImpl(String name, String namespace, Path file) {
        this.name = name;
        this.namespace = namespace;
        // Made absolute once, so file() and the error messages always show the full path.
        this.file = file.toAbsolutePath();
    }

    Path file() {
        return file;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String namespace() {
        return namespace;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // Only "true" or "false" count, in any case; "yes" or "1" makes the lambda return null,
        // which parsed turns into the default.
        return parsed(key, defaultValue, v -> v.equalsIgnoreCase("true") ? Boolean.TRUE
                : v.equalsIgnoreCase("false") ? Boolean.FALSE : null);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        // Example: a stored " 42 " is trimmed to "42" and gives 42, while "4.2" throws
        // NumberFormatException and gives defaultValue.
        return parsed(key, defaultValue, Integer::valueOf);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return parsed(key, defaultValue, Long::valueOf);
    }

    @Override
    public double getDouble(String key, double defaultValue) {
        return parsed(key, defaultValue, Double::valueOf);
    }

    @Override
    public synchronized String getString(String key, String defaultValue) {
        // Unlike the typed getters, this returns the stored text untrimmed and unparsed.
        return values.getOrDefault(key, defaultValue);
    }

    @Override
    public <T extends Enum<T>> T getEnum(String key, Class<T> enumClass, T defaultValue) {
        // After trimming, the name must match a constant exactly, case included, so "hard" does
        // not give HARD and yields the default.
        return parsed(key, defaultValue, v -> Enum.valueOf(enumClass, v));
    }

    /** Stores {@code value} as text (an enum by its name); null removes the key. */
    @Override
    public void set(String key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        synchronized (this) {
            // An enum is stored by name() rather than toString(), so getEnum can read it back; 3.0
            // is stored as "3.0".
            values.put(key, value instanceof Enum<?> e ? e.name() : String.valueOf(value));
        }
        // Listeners run after the lock is released, and they also run when the new value equals
        // the old one.
        changed();
    }

    @Override
    public synchronized boolean has(String key) {
        return values.containsKey(key);
    }

    @Override
    public void remove(String key) {
        synchronized (this) {
            values.remove(key);
        }
        changed();
    }

    /** Writes every value to the file, creating its folder. */
    @Override
    public synchronized void save() {
        Properties out = new Properties();
        out.putAll(values);
        try {
            // Save is synchronized, so a concurrent set cannot change the map while it is copied;
            // the file is overwritten in place.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                // The header comment becomes namespace/name, for example "ui/hud".
                out.store(writer, namespace + "/" + name);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot save config " + file, e);
        }
    }

    /** Replaces the values with the file's; a missing file leaves the config empty. */
    @Override
    public void load() {
        Properties in = new Properties();
        // The file is read before the lock is taken, so getters are not blocked by I/O; a read
        // failure throws before the map is touched and the old values stay.
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                in.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot load config " + file, e);
            }
        }
        synchronized (this) {
            // Values are replaced, not merged, so a key missing from the file is gone afterwards.
            values.clear();
            // The Properties object was filled only by load(Reader), so every key and value is a
            // String and the casts hold.
            in.forEach((k, v) -> values.put((String) k, (String) v));
        }
        changed();
    }

    @Override
    public void reset() {
        synchronized (this) {
            values.clear();
        }
        changed();
    }

    @Override
    public void onChanged(Consumer<Config> listener) {
        listeners.add(listener);
    }

    /**
     * Reads under the lock and hands parse the trimmed text; a parse that returns null or throws
     * IllegalArgumentException gives the default, while any other exception reaches the caller.
     */
    private synchronized <T> T parsed(String key, T defaultValue, Function<String, T> parse) {
        String value = values.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            T result = parse.apply(value.trim());
            return result == null ? defaultValue : result;
        } catch (IllegalArgumentException e) {
            // NumberFormatException and an unknown enum constant both land here.
            return defaultValue;
        }
    }

    private void changed() {
        // Listeners run on the calling thread; one that throws stops the rest and reaches the
        // caller of set, remove, load or reset.
        listeners.forEach(listener -> listener.accept(this));
    }
}
