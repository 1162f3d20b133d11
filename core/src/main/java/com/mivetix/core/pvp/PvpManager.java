/*
 * Holds the PvpStore handed to its constructor, rejecting null with a NullPointerException named
 * "store".
 */
package com.mivetix.core.pvp;

import java.util.Objects;

/**
 * PvP system over a {@link PvpStore}, created in the gameplay phase of bootstrap. No caller
 * uses a member yet. Not the mod's feature.pvp.PvpManager of the same simple name.
 */
public class PvpManager {

    private final PvpStore store;

    /**
     * Creates the manager over the given store.
     *
     * @param store the shared store, not null
     */
    public PvpManager(PvpStore store) {
        this.store = Objects.requireNonNull(store, "store");
    }
}
