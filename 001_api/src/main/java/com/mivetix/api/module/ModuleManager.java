package com.mivetix.api.module;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Manages all loaded MiveTix modules.
 */
public interface ModuleManager {

    /** Register a module. */
    void register(HeroModule module);

    /** Unregister a module by ID. */
    void unregister(String moduleId);

    /** Get a module container by ID. */
    Optional<ModuleContainer> get(String moduleId);

    /** Get a module by type. */
    <T extends HeroModule> Optional<T> getByType(Class<T> type);

    /** All loaded modules. */
    List<ModuleContainer> getAll();

    /** Modules filtered by category. */
    Set<ModuleContainer> getByCategory(ModuleCategory category);

    /** Number of enabled modules. */
    int enabledCount();

    /** Number of total loaded modules. */
    int loadedCount();
}
