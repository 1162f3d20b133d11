/*
 * Keeps the SurvivalStore handed to it at construction and exposes no operations over it.
 */
package com.mivetix.core.survival;

import java.util.Objects;

/**
 * Survival system over a {@link SurvivalStore}, created in the gameplay phase of bootstrap.
 * No caller uses a member yet.
 */
public class SurvivalManager {

    private final SurvivalStore store;

    /**
     * Creates the manager over the given store.
     *
     * @param store the shared store, not null
     */
    public SurvivalManager(SurvivalStore store) {
        // A null store throws NullPointerException naming "store", so the field is never null.
        this.store = Objects.requireNonNull(store, "store");
    }
}
