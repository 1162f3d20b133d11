package com.mivetix.api.version;

/**
 * Represents a Minecraft version.
 */
public record MinecraftVersion(
    String id,
    int protocolVersion,
    int major,
    int minor,
    int patch,
    VersionType type
) {
    
    /**
     * Version types (release, snapshot, etc).
     */
    public enum VersionType {
        RELEASE,
        SNAPSHOT,
        PRE_RELEASE,
        RELEASE_CANDIDATE,
        ALPHA,
        BETA
    }
    
    /**
     * Parses a version string like "1.21.5" or "1.21.5-snapshot".
     */
    public static MinecraftVersion parse(String versionString) {
        VersionType type;
        String cleaned = versionString.strip().toLowerCase();
        
        // Markers are tested in this order and the first hit wins, so "1.21-pre-rc" is
        // PRE_RELEASE.
        if (cleaned.contains("pre") || cleaned.contains("prerelease")) {
            type = VersionType.PRE_RELEASE;
        } else if (cleaned.contains("rc") || cleaned.contains("releasecandidate")) {
            type = VersionType.RELEASE_CANDIDATE;
        } else if (cleaned.contains("snapshot") || cleaned.contains("snap")) {
            type = VersionType.SNAPSHOT;
        } else if (cleaned.contains("alpha")) {
            type = VersionType.ALPHA;
        } else if (cleaned.contains("beta")) {
            type = VersionType.BETA;
        } else {
            type = VersionType.RELEASE;
        }
        
        // Extract version numbers
        String numeric = cleaned.split("-")[0].replaceAll("[^0-9.]", "");
        // The suffix after "-" is dropped, then non-digit, non-dot characters, so "1.21.5-snapshot"
        // splits as 1, 21, 5 and "1.21-pre1" as 1, 21.
        String[] parts = numeric.split("\\.");
        
        // Missing or unparsable parts fall back to 1.0.0; empty input splits to one empty part,
        // giving major 1.
        int major = parts.length > 0 ? tryParse(parts[0], 1) : 1;
        int minor = parts.length > 1 ? tryParse(parts[1], 0) : 0;
        int patch = parts.length > 2 ? tryParse(parts[2], 0) : 0;
        
        // The raw string is kept as id, and protocol version is always 0.
        return new MinecraftVersion(versionString, 0, major, minor, patch, type);
    }
    
    private static int tryParse(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
    
    /**
     * Checks if this version is at least the given major.minor version.
     */
    public boolean isAtLeast(int minMajor, int minMinor) {
        return major > minMajor || (major == minMajor && minor >= minMinor);
    }
    
    /**
     * Checks if this version is at least the given major.minor.patch version.
     */
    public boolean isAtLeast(int minMajor, int minMinor, int minPatch) {
        // Compares major, then minor, then patch; the first differing field decides.
        if (major != minMajor) return major > minMajor;
        if (minor != minMinor) return minor > minMinor;
        return patch >= minPatch;
    }
    
    /**
     * Checks if this version is at most the given major.minor version.
     */
    public boolean isAtMost(int maxMajor, int maxMinor) {
        return major < maxMajor || (major == maxMajor && minor <= maxMinor);
    }
    
    @Override
    public String toString() {
        // A zero patch is omitted: 1.21.0 prints as "1.21".
        return major + "." + minor + (patch > 0 ? "." + patch : "");
    }
}
