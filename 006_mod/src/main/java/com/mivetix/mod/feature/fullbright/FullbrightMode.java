package com.mivetix.mod.feature.fullbright;

/**
 * Fullbright rendering mode.
 * GAMMA: raises the vanilla gamma option.
 * NIGHT_VISION: applies the Night Vision status effect.
 */
public enum FullbrightMode {
    /**
     * These ids are the values stored in FeatureRegistry; renaming one makes saved settings fall
     * back to GAMMA.
     */
    GAMMA("gamma", "Gamma"),
    NIGHT_VISION("night_vision", "Night Vision");

    private final String id;
    private final String displayName;

    FullbrightMode(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id()          { return id; }
    public String displayName() { return displayName; }

    /** Cycles GAMMA→NIGHT_VISION→GAMMA. */
    public FullbrightMode cycle() {
        FullbrightMode[] all = values();
        // Follows declaration order and wraps at the end, so reordering or adding constants
        // changes the cycle.
        return all[(ordinal() + 1) % all.length];
    }

    /** Resolves mode from persisted id string. Returns GAMMA on null/unknown. */
    public static FullbrightMode fromId(String id) {
        if (id == null) return GAMMA;
        // Trimmed and lower-cased, so " Night_Vision " matches night_vision.
        String lower = id.trim().toLowerCase();
        for (FullbrightMode m : values()) {
            if (m.id.equals(lower)) return m;
        }
        return GAMMA;
    }
}
