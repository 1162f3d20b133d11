/*
 * Registry of version adapters plus the current game version. register re-sorts the list by
 * descending priority after each add, so findAdapter returns the highest-priority adapter whose
 * canHandle accepts the query. Ties keep registration order because List.sort is stable. The
 * copy-on-write list lets readers stream a snapshot while registrations happen, and currentVersion
 * is volatile so setCurrent is visible to other threads.
 */
package com.mivetix.version.container;

import com.mivetix.api.version.MinecraftVersion;
import com.mivetix.api.version.VersionAdapter;
import com.mivetix.api.version.VersionContainer;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class VersionContainerImpl implements VersionContainer {

    private static final Logger log = LoggerFactory.getLogger(VersionContainerImpl.class);

    private final List<VersionAdapter> adapters = new CopyOnWriteArrayList<>();
    /**
     * Stays 1.21 until setCurrent is called.
     */
    private volatile MinecraftVersion currentVersion = MinecraftVersion.parse("1.21");

    public void register(VersionAdapter adapter) {
        adapters.add(adapter);
        // Keep highest priority first so findAdapter picks it
        adapters.sort((a, b) -> Integer.compare(b.priority(), a.priority()));
        log.info("Registered version adapter: {} for {}", adapter.getClass().getSimpleName(), adapter.supportedVersion());
    }

    /**
     * Removing an entry keeps the others in order, so no re-sort is needed.
     */
    public void unregister(VersionAdapter adapter) { adapters.remove(adapter); }

    public Optional<VersionAdapter> findAdapter(MinecraftVersion version) {
        // Empty when no adapter accepts the version, e.g. 1.20.1 when only 1.21 adapters are
        // registered.
        return adapters.stream().filter(a -> a.canHandle(version)).findFirst();
    }

    public Optional<VersionAdapter> findAdapter(String versionString) {
        return findAdapter(MinecraftVersion.parse(versionString));
    }

    /**
     * Returns an unmodifiable copy, so later registrations do not show up in it.
     */
    public List<VersionAdapter> adapters() { return List.copyOf(adapters); }

    public Set<MinecraftVersion> supportedVersions() {
        // The set merges adapters reporting the same version, such as Fabric and NeoForge adapters
        // both built for 1.21.
        return adapters.stream().map(VersionAdapter::supportedVersion).collect(Collectors.toSet());
    }

    public MinecraftVersion currentVersion() { return currentVersion; }
    public void setCurrent(MinecraftVersion version) { currentVersion = version; log.info("Set current version to {}", version); }
}
