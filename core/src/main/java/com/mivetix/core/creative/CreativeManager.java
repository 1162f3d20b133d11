/*
 * Binds one CreativeStore to the manager at construction; the requireNonNull check makes a missing
 * store fail during bootstrap rather than at first use.
 */
package com.mivetix.core.creative;

import java.util.Objects;

/**
 * Creative-mode system over a {@link CreativeStore}, created in the gameplay phase of
 * bootstrap. No caller uses a member yet.
 */
public class CreativeManager {

    private final CreativeStore store;

    /**
     * Creates the manager over the given store.
     *
     * @param store the shared store, not null
     */
    public CreativeManager(CreativeStore store) {
        this.store = Objects.requireNonNull(store, "store");
    }
}
