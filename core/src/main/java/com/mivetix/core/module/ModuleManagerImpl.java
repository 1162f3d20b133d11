/*
 * Keeps modules in a LinkedHashMap keyed by id, each wrapped in a ModuleContainerImpl that owns
 * its enabled state. Every method synchronizes on the manager, so lookups and counts see one
 * consistent map, and queries walk the containers in registration order. unregister hands a
 * removed module to its container's disable before dropping it.
 */
package com.mivetix.core.module;

import com.mivetix.api.module.HeroModule;
import com.mivetix.api.module.ModuleCategory;
import com.mivetix.api.module.ModuleContainer;
import com.mivetix.api.module.ModuleManager;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Registry of modules by id, kept in registration order. Each module is held in a container
 * that tracks whether it is enabled.
 */
public class ModuleManagerImpl implements ModuleManager {

    private static final Logger log = LoggerFactory.getLogger(ModuleManagerImpl.class);

    private final Map<String, ModuleContainer> modules = new LinkedHashMap<>();

    /**
     * Adds a module in state LOADED.
     *
     * @throws IllegalArgumentException when a module with the same id is already registered
     */
    @Override
    public synchronized void register(HeroModule module) {
        String id = Objects.requireNonNull(module, "module").id();
        // putIfAbsent keeps the first module on a duplicate id: the new container is thrown away
        // and the earlier registration stays untouched when the exception is raised.
        if (modules.putIfAbsent(id, new ModuleContainerImpl(module)) != null) {
            throw new IllegalArgumentException("Module already registered: " + id);
        }
        log.info("Registered module {} ({} v{})", id, module.name(), module.version());
    }

    /**
     * Disables the module if it is enabled, then removes it; an unknown id is ignored.
     */
    @Override
    public synchronized void unregister(String moduleId) {
        // The entry leaves the map before disable runs, and the container absorbs a
        // RuntimeException from onDisable by marking itself ERRORED, so the id is gone afterwards
        // whatever the hook does.
        ModuleContainer removed = modules.remove(moduleId);
        if (removed != null) {
            removed.disable();
        }
    }

    /**
     * Returns the container of the module with {@code moduleId}, or empty.
     */
    @Override
    public synchronized Optional<ModuleContainer> get(String moduleId) {
        return Optional.ofNullable(modules.get(moduleId));
    }

    /**
     * Returns the first registered module that is an instance of {@code type}, or empty.
     */
    @Override
    public synchronized <T extends HeroModule> Optional<T> getByType(Class<T> type) {
        // Registration order decides ties: when two modules are both instances of the requested
        // type, the one registered first is returned.
        return modules.values().stream().map(ModuleContainer::module)
                .filter(type::isInstance).map(type::cast).findFirst();
    }

    /**
     * Returns every container, in registration order.
     */
    @Override
    public synchronized List<ModuleContainer> getAll() {
        // List.copyOf gives an unmodifiable snapshot that later register or unregister calls do
        // not change, though the containers in it still change state.
        return List.copyOf(modules.values());
    }

    /**
     * Returns the containers of the modules in {@code category}, in registration order.
     */
    @Override
    public synchronized Set<ModuleContainer> getByCategory(ModuleCategory category) {
        // ModuleContainerImpl does not override equals, so the set holds each container once by
        // identity.
        return modules.values().stream().filter(c -> c.module().category() == category)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Returns how many registered modules are enabled.
     */
    @Override
    public synchronized int enabledCount() {
        return (int) modules.values().stream().filter(ModuleContainer::isEnabled).count();
    }

    /**
     * Returns how many modules are registered.
     */
    @Override
    public synchronized int loadedCount() {
        return modules.size();
    }
}
