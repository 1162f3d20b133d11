/*
 * Keeps the CommunityStore handed to it at construction and exposes no operations over it.
 */
package com.mivetix.core.social.communities;

import java.util.Objects;

/**
 * Community system over a {@link CommunityStore}, created in the social phase of bootstrap.
 * No caller uses a member yet.
 */
public class CommunityManager {

    private final CommunityStore store;

    /**
     * Creates the manager over the given store.
     *
     * @param store the shared store, not null
     */
    public CommunityManager(CommunityStore store) {
        // A null store throws NullPointerException with message "store" here, so the field is
        // never null afterwards.
        this.store = Objects.requireNonNull(store, "store");
    }
}
