/*
 * Creates configs and caches them under a "namespace/name" key, loading each from disk the first
 * time it is asked for. The two-argument create builds the default path from the config folder and
 * checked parts, then passes it to the three-argument create; loadAll also uses create for files
 * it finds on disk. saveAll, loadAll and resetAll walk only the cache, so only configs created in
 * this run are saved, reloaded or reset.
 */
package com.mivetix.core.config;

import com.mivetix.api.config.Config;
import com.mivetix.api.config.ConfigManager;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Keeps the configs of this run by namespace and name. A config lives in
 * {@code <configDir>/<namespace>/<name>.properties} unless created with its own file.
 */
public class ConfigManagerImpl implements ConfigManager {

    private static final Logger log = LoggerFactory.getLogger(ConfigManagerImpl.class);
    private static final String SUFFIX = ".properties";

    private final Path configDir;
    /**
     * A concurrent map, so computeIfAbsent creates and loads each config at most once even when
     * threads race.
     */
    private final Map<String, ConfigImpl> configs = new ConcurrentHashMap<>();

    /**
     * Creates a manager for the configs under {@code configDir}; nothing is read or written yet.
     */
    public ConfigManagerImpl(Path configDir) {
        this.configDir = Objects.requireNonNull(configDir, "configDir");
    }

    /**
     * Returns the config {@code namespace/name}, loading it from its file under the config
     * folder the first time.
     *
     * @throws IllegalArgumentException when the name or namespace is blank, starts with a dot or
     *                                  holds a path separator
     */
    @Override
    public Config create(String name, String namespace) {
        // Both parts are checked before they are resolved, so "../x" or "a/b" cannot lead outside
        // the folder; namespace "ui" and name "hud" under "cfg" give cfg/ui/hud.properties.
        return create(name, namespace, configDir.resolve(checked(namespace)).resolve(checked(name) + SUFFIX));
    }

    /**
     * Returns the config {@code namespace/name}, loading it from {@code configFile} the first
     * time; a config already known keeps the file it was created with.
     */
    @Override
    public Config create(String name, String namespace, Path configFile) {
        // The load runs inside computeIfAbsent; if it throws, nothing is cached and a later call
        // tries again. Name and namespace are not checked on this path.
        return configs.computeIfAbsent(key(name, namespace), k -> {
            ConfigImpl config = new ConfigImpl(name, namespace, configFile);
            config.load();
            log.debug("Loaded config {} from {}", k, config.file());
            return config;
        });
    }

    /**
     * Returns the config {@code namespace/name} if it was created in this run.
     */
    @Override
    public Optional<Config> get(String name, String namespace) {
        return Optional.ofNullable(configs.get(key(name, namespace)));
    }

    /**
     * Saves every config; one that cannot be written is logged and the rest are still saved.
     */
    @Override
    public void saveAll() {
        // Counts only the configs whose save returned normally; a failure is logged together with
        // the config's path.
        int saved = 0;
        for (ConfigImpl config : configs.values()) {
            try {
                config.save();
                saved++;
            } catch (UncheckedIOException e) {
                log.error("Could not save config {}", config.file(), e);
            }
        }
        log.info("Saved {} configs under {}", saved, configDir);
    }

    /**
     * Reloads every known config from its file, then loads each
     * {@code <namespace>/<name>.properties} file under the config folder not yet known.
     */
    @Override
    public void loadAll() {
        // Known configs reload first; one whose file was deleted ends up empty but stays cached.
        configs.values().forEach(Config::load);
        if (!Files.isDirectory(configDir)) {
            return;
        }
        // Depth 2, together with the rule that the parent is not the folder itself, keeps only
        // files exactly one folder down; a .properties file directly in the folder is ignored.
        try (Stream<Path> files = Files.find(configDir, 2, (path, attrs) -> attrs.isRegularFile()
                && path.getParent() != null && !path.getParent().equals(configDir)
                && path.getFileName().toString().endsWith(SUFFIX))) {
            files.forEach(path -> {
                String file = path.getFileName().toString();
                try {
                    // Example: cfg/ui/hud.properties becomes create("hud", "ui"); a config already
                    // cached is returned as it is, not loaded a second time.
                    create(file.substring(0, file.length() - SUFFIX.length()), path.getParent().getFileName().toString());
                } catch (IllegalArgumentException e) {
                    // A file such as cfg/ui/.hidden.properties fails checked on its leading dot
                    // and is skipped; the scan goes on.
                    log.info("Skipped config file {}: {}", path, e.getMessage());
                }
            });
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot list configs in " + configDir, e);
        }
    }

    /**
     * Clears every config's values (not saved until the next save).
     */
    @Override
    public void resetAll() {
        // Each reset notifies that config's listeners; the files keep their old values until
        // saveAll runs.
        configs.values().forEach(Config::reset);
    }

    /**
     * Returns the folder given to the constructor.
     */
    @Override
    public Path configDir() {
        return configDir;
    }

    private static String key(String name, String namespace) {
        // Both create overloads use this key, so a config created with its own file still blocks
        // the default path for the same namespace and name.
        return namespace + "/" + name;
    }

    private static String checked(String part) {
        // A leading dot also rules out "." and ".."; both separators are rejected whatever the
        // platform.
        if (part == null || part.isBlank() || part.startsWith(".") || part.contains("/") || part.contains("\\")) {
            throw new IllegalArgumentException("Not a valid config name or namespace: " + part);
        }
        return part;
    }
}
