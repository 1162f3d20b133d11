package com.mivetix.api.plugin;

import com.mivetix.common.util.Version;

import java.util.Set;

/**
 * Plugin descriptor with metadata from the plugin's manifest.
 */
public record PluginMetadata(
        /** Unique plugin identifier */
        String id,
        /** Human-readable name */
        String name,
        /** Plugin version */
        Version version,
        /** Plugin description */
        String description,
        /** Plugin authors */
        Set<String> authors,
        /** Required dependencies (plugin IDs) */
        Set<String> dependencies,
        /** Optional dependencies (plugin IDs) */
        Set<String> optionalDependencies,
        /** Plugin license identifier */
        String license,
        /** Plugin website */
        String website,
        /** Plugin repository URL */
        String repository,
        /** Minimum Hero version required */
        Version minHeroVersion,
        /** Supported Minecraft versions */
        Set<String> minecraftVersions,
        /** Supported loader types */
        Set<String> loaderTypes
) {

    /**
     * Set.copyOf gives unmodifiable copies, so later changes to the caller's sets never show here.
     * It throws NullPointerException for a null set or null element, and duplicates collapse to
     * one entry.
     */
    public PluginMetadata {
        dependencies = Set.copyOf(dependencies);
        optionalDependencies = Set.copyOf(optionalDependencies);
        authors = Set.copyOf(authors);
        minecraftVersions = Set.copyOf(minecraftVersions);
        loaderTypes = Set.copyOf(loaderTypes);
    }
}
